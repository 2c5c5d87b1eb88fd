/*
 * Holds one row of a filter list, either a section header or a selectable option, as flagged by
 * isSection. Every field is set once by the constructor and only read afterwards, except the
 * selection flag, which setSelected can change later so a list can toggle rows in place.
 */
package it.alo.mrmobile.slide.model;

public class FiltersListModels {
    private String titolo;
    private String fieldFilter;
    private String idFilter;
    private String codiceOption;
    private boolean isSection;
    private boolean multiSelection;
    private boolean isSelected;
    private String badge;
    /**
     * Both positions are stored exactly as given; nothing here checks their range or whether they
     * match isSection.
     */
    private int sectionPosition, itemPosition;

    public FiltersListModels(String titolo, String fieldFilter, String idFilter, String codiceOption, boolean isSection, boolean multiSelection, boolean isSelected, String badge, int sectionPosition, int itemPosition) {
        this.titolo = titolo;
        this.fieldFilter = fieldFilter;
        this.idFilter = idFilter;
        this.codiceOption = codiceOption;
        this.isSection = isSection;
        this.multiSelection = multiSelection;
        this.isSelected = isSelected;
        this.badge = badge;
        this.sectionPosition = sectionPosition;
        this.itemPosition = itemPosition;
    }

    /**
     * Changes only this row's flag; nothing here clears other rows, even when multiSelection is
     * false.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public int getSectionPosition() {
        return sectionPosition;
    }

    /**
     * Returned as stored, so it may be null, because the constructor accepts any value.
     */
    public String getBadge() {
        return badge;
    }

    public String getTitolo() {
        return titolo;
    }

    public String getFieldFilter() {
        return fieldFilter;
    }

    public String getIdFilter() {
        return idFilter;
    }

    public String getCodiceOption() {
        return codiceOption;
    }

    public boolean isSection() {
        return isSection;
    }

    public boolean isMultiSelection() {
        return multiSelection;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
