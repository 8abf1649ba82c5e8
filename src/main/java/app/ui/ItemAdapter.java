/*
 * Contract for a list adapter whose items are counted, refreshed, and removed, selected or renamed
 * by name.
 */
package app.ui;

public interface ItemAdapter {
    int getCount();

    void notifyDataSetChanged();

    void removeItem(String name);

    void selectItem(String name);

    void setRange(Size range);

    void updateItem(String oldName, String newName);
}
