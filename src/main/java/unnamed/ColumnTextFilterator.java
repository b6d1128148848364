/*
 * Supplies the strings that text filtering searches for a row. For each column the column model
 * returns, it fetches the row's value using that column's header text as the key. getFilterStrings
 * simply delegates to addColumnHeaderStrings.
 */
package unnamed;

import ca.odell.glazedlists.TextFilterator;

import com.nordedex.components.HideableColumnsTableColumnModel;

import java.util.Enumeration;
import java.util.List;

import javax.swing.table.TableColumn;

public class ColumnTextFilterator implements TextFilterator<AnnotationRow> {

    private final HideableColumnsTableColumnModel columnModel;
    
    public ColumnTextFilterator(HideableColumnsTableColumnModel columnModel) {
        this.columnModel = columnModel;
    }

    public void addColumnHeaderStrings(List<String> filterStatements, AnnotationRow row) {
        Enumeration columns = columnModel.getColumns(true);
        while(columns.hasMoreElements()) {
            TableColumn column = (TableColumn)columns.nextElement();
            // The header's string form is the key into the row, so a column contributes data only
            // if its header equals a key the row holds; otherwise whatever getValue returns for it
            // is added.
            String header = column.getHeaderValue().toString();
            filterStatements.add(row.getValue(header));
        }
    }

    public void getFilterStrings(List<String> list, AnnotationRow o) {
        addColumnHeaderStrings(list, o);
    }
    
}
