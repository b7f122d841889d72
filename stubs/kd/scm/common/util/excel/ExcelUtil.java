// Replacement of the maker's workbook helpers: the titles of an entry's export and the workbook
// handed to the user.
package kd.scm.common.util.excel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.standin.Store;

public class ExcelUtil {

    /** The columns are the fields of the entry (entity's entryKey); each title is the field's caption and "${field}". */
    public static void setExcelHeader(ExcelDataEntity excelDataEntity, IDataModel model) throws IOException {
        List<String> columns = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (String column : MetadataServiceHelper.getDataEntityType(excelDataEntity.getEntityKey())
                .getItemType(excelDataEntity.getEntryKey()).getProperties().keySet()) {
            if (!"id".equals(column)) {
                columns.add(column);
                titles.add(Store.caption(column) + "${" + column + "}");
            }
        }
        excelDataEntity.setColumnKeyList(columns);
        excelDataEntity.setExcelHeader(titles);
    }

    /** Writes the workbook to a file of its name and hands it to the user. */
    public static void exportExcel(IFormView view, ExcelDataEntity excelDataEntity) throws IOException {
        File file = new File(System.getProperty("java.io.tmpdir"), excelDataEntity.getFileName());
        try (OutputStream out = new FileOutputStream(file)) {
            excelDataEntity.getWorkbook().write(out);
        }
        view.download(file.getAbsolutePath());
    }
}
