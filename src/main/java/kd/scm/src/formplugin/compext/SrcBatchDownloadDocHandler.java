/*
 * Packs the attachments of the selected entryentity rows, or of all rows when none is selected,
 * into zip archives and sends each archive to the browser through a temporary cache URL. process
 * first marks the context as failed. batchDownloadDoc then builds one Dir per attachment, named by
 * getAttachFileName, and adds up the file sizes. When the running total reaches the limit from
 * getMaxFileSize, batchDownload writes a zip and empties the shared list. Any files left are
 * flushed at the end, the rows that had attachments are stored as source objects, and success is
 * set for the after-handler.
 */
package kd.scm.src.formplugin.compext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.fileservice.BatchDownloadRequest;
import kd.bos.fileservice.BatchDownloadRequest.Dir;
import kd.bos.fileservice.BatchDownloadRequest.File;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.EntryGrid;
import kd.bos.logging.BizLog;
import kd.scm.common.util.ParamUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.ComboEditUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * 寻源-批量下载文件附件处理
 *
 */
public class SrcBatchDownloadDocHandler implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        // Failure is set first so that an early return on an empty selection leaves success false.
        context.setSucced(false);

        //批量下载
        batchDownloadDoc(context);
    }

    /**
     * 批量下载文件
     */
    public void batchDownloadDoc(ExtPluginContext context) {
        // The project object must be set before batchDownload, which reads its billno for the zip
        // name.
        context.setProjectObj(context.getView().getModel().getDataEntity().getDynamicObject("projectf7"));
        context.setProjectId(SrmCommonUtil.getPkValue(context.getProjectObj()));

        DynamicObjectCollection selectRows = getSelectRows(context);
        DynamicObjectCollection validSelectRows = new DynamicObjectCollection();
        if (CollectionUtils.isEmpty(selectRows)) {
            return;
        }

        //来源为2时取父页面的单据
        if ("2".equals(context.getView().getModel().getDataEntity().getString("origin"))) {
            // For origin "2" the bill object is the parent view's data entity; the after-handler
            // reads its supplier.id.
            context.setBillObj(context.getView().getParentView().getModel().getDataEntity());
        }

        // Maps each packfiletype combo key to its display name, which getAttachFileName places in
        // folder names.
        Map<String, Object> fileTypeNameMap = ComboEditUtils.getComboKeyValueMapFromEntry(context.getView().getEntityId(), "entryentity", "packfiletype");

        //获取最大能压缩的文件大小：单位字节
        long maxFileSize = getMaxFileSize();
        List<Dir> dirList = new ArrayList<>(selectRows.size());
        long sumFileSize = 0;
        // index counts every selected row, including rows skipped for having no attachments. If
        // the second of three rows is empty, the folders are numbered (1) and (3).
        for (int index = 0; index < selectRows.size(); index ++) {
            DynamicObject row = selectRows.get(index);
            //没有附件的行不下载
            DynamicObjectCollection attachRows = row.getDynamicObjectCollection("bidattach");
            if (null == attachRows || attachRows.size() == 0) {
                continue;
            }
            // Only rows with attachments are collected; they become the source objects the
            // after-handler reads package ids from.
            validSelectRows.add(row);
            String fileName = getAttachFileName(context, row, fileTypeNameMap, index);
            for (DynamicObject attachRow: attachRows) {
                DynamicObject attachInfo = attachRow.getDynamicObject("fbasedataid");
                if (null == attachInfo) {
                    continue;
                }
                // Each attachment gets its own Dir holding one file, and every Dir of a row uses
                // that row's folder name.
                List<File> fileList = new ArrayList<>(1);
                getAttachFileList(fileList, attachInfo);
                Dir tempDir = new Dir(fileName);
                tempDir.setFiles(fileList.toArray(new File[0]));
                dirList.add(tempDir);
                // With a 1024 MB limit of 1073741824 bytes, files of 600 MB and 500 MB add up past
                // the limit on the second file. Both go into one zip and the total resets, so one
                // archive can exceed the limit by its last file.
                sumFileSize = sumFileSize + PdsCommonUtils.object2Long(attachInfo.get("size"));
                //超过最大的文件大小，下载出来
                if (sumFileSize >= maxFileSize) {
                    batchDownload(context, dirList);
                    sumFileSize = 0;
                }
            }
            if (sumFileSize >= maxFileSize) {
                batchDownload(context, dirList);
                sumFileSize = 0;
            }
        }

        // Flushes what is left; batchDownload returns at once when the list is empty.
        batchDownload(context, dirList);

        context.setSourceObjs(validSelectRows);
        context.setSucced(true);
    }

    /**
     * 批量下载
     */
    public void batchDownload(ExtPluginContext context, List<Dir> dirList) {
        if (CollectionUtils.isEmpty(dirList)) {
            return;
        }
        String billNo = context.getProjectObj().getString("billno");
        long timeMillis = System.currentTimeMillis();
        // The name is filled into a localized template from the project billno and the current
        // time in milliseconds, so each archive of one run gets a distinct name whenever the
        // millisecond differs.
        String fileName = String.format(ResManager.loadKDString("%1$s_全部附件_%2$s.zip", "SrcBatchDownloadDocHandler_0", "scm-src-formplugin"), billNo, timeMillis);
        BatchDownloadRequest bdr = new BatchDownloadRequest(fileName);
        bdr.setDirs(dirList.toArray(new Dir[0]));
        // The whole archive is built in memory and then copied into an input stream for the cache.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileService fs = FileServiceFactory.getAttachmentFileService();
        fs.batchDownload(bdr, out,  RequestContext.getOrCreate().getUserAgent());

        InputStream in = new ByteArrayInputStream(out.toByteArray());
        TempFileCache e = CacheFactory.getCommonCacheFactory().getTempFileCache();
        // The temporary URL is kept for 7200 seconds, that is two hours.
        int timeout = 7200;
        String tempUrl = e.saveAsUrl(fileName, in, timeout);
        context.getView().download(tempUrl);
        // Empties the caller's list in place, so the next batch in batchDownloadDoc starts with no
        // directories.
        dirList.removeAll(dirList);
    }

    /**
     * 获取附件列表
     */
    public void getAttachFileList(List<File> fileList, DynamicObject attachInfo) {
        if (null == attachInfo) {
            return;
        }
        String url = attachInfo.getString("url");
        String name = attachInfo.getString("name");
        // The path from uploadTempFile is used unless the URL contains "path=", in which case the
        // text after it replaces that path.
        String path = AttachmentUtils.uploadTempFile(url, name, null);
        if (url.contains("path=")) {
            path = StringUtils.substringAfter(url, "path=");
        }
        try {
            // Decoding turns an encoded path such as "%2Fa%2Fb.pdf" into "/a/b.pdf". If decoding
            // fails, the undecoded path is kept and the error is logged.
            path = URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            BizLog.log(String.format("URLdecode error:%s;path:%s", e.getMessage(), url));
        }
        BizLog.log("###SrcBatchDownloadDocEdit batchdown path:" + url);
        File aFile = new File(name, path);
        fileList.add(aFile);
    }

    /**
     * 获取附件文件夹名称
     */
    public String getAttachFileName(ExtPluginContext context, DynamicObject row, Map<String, Object> fileTypeNameMap, int index) {
        DynamicObject supplier = row.getDynamicObject("supplier");
        DynamicObject packageObj = row.getDynamicObject("package");
        String packageName = "";
        if (null != packageObj) {
            packageName = packageObj.getString("packagename");
        }
        // The package name "ByItem" is dropped from folder names.
        if ("ByItem".equals(packageName)) {
            packageName = "";
        }
        String supplierName = "";
        // When the project hides suppliers, the row's suppliercode is used instead of the supplier
        // name.
        if (context.getView().getModel().getDataEntity().getBoolean("projectf7.ishidesupplier")) {
            supplierName = row.getString("suppliercode");
        } else if (supplier != null) {
            supplierName = supplier.getString("name");
        }
        String packfiletype = row.getString("packfiletype");
        //采购方招标文件页面使用固定名称
        if ("src_biddoc_src".equals(context.getView().getEntityId())) {
            supplierName = ResManager.loadKDString("采购方招标文件", "SrcBatchDownloadDocHandler_1", "scm-src-formplugin");
        }
        supplierName = StringUtils.isEmpty(supplierName) ? "" : supplierName + "-";
        packageName = StringUtils.isEmpty(packageName) ? "" : "-" + packageName;
        LocaleString filetypeName = (LocaleString)fileTypeNameMap.get(packfiletype);
        // For index 0, supplier "S1", type name "Quote" and package "P1" the result is
        // "(1)S1-Quote-P1"; empty supplier or package parts drop their dash.
        String fileName = "(" + (index + 1) + ")" + supplierName + filetypeName + packageName;
        return fileName;
    }

    /**
     * 获取当前选中行
     */
    public DynamicObjectCollection getSelectRows(ExtPluginContext context) {
        DynamicObject billObj = context.getView().getModel().getDataEntity(true);
        DynamicObjectCollection rows = billObj.getDynamicObjectCollection("entryentity");
        EntryGrid entryGrid = context.getView().getControl("entryentity");
        int[] selectIndexs = entryGrid.getSelectRows();
        // When no row is selected, the whole entry collection is returned, so every row is
        // downloaded.
        if (selectIndexs.length == 0) {
            return rows;
        }

        DynamicObjectCollection selectRows = new DynamicObjectCollection();
        for (int index: selectIndexs) {
            // Selected grid indexes are used directly as positions in the entryentity collection.
            DynamicObject selectRow = rows.get(index);
            selectRows.add(selectRow);
        }
        return selectRows;
    }

    /**
     * 获取批量下载最大的文件规模
     */
    public long getMaxFileSize() {
        long maxFileSize = PdsCommonUtils.object2Long(ParamUtil.getParamObj("0DUM2+6E41IA", "maxfilesize"));
        // A parameter value of 0 falls back to 1024.
        if (maxFileSize == 0L) {
            maxFileSize = 1024L;
        }
        // The value is in megabytes and is converted to bytes: 1024 becomes 1073741824.
        return maxFileSize * 1024 * 1024;
    }
}
