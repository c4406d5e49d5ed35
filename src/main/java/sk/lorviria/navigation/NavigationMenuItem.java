/*
 * Base for menu entries that hold an id, a label, an icon resource and a selected flag, with
 * subclasses supplying the click action; equality and hashing use only the id, so items of
 * different subclasses with the same id compare equal.
 */
package sk.lorviria.navigation;

public abstract class NavigationMenuItem {

    private int id;
    private String label;
    private int iconResource;
    private boolean isSelected;

    /**
     * The shorter constructors chain to the full one, defaulting the icon resource to 0 and
     * selection to false.
     */
    protected NavigationMenuItem(int id, String label) {
        this(id, label, 0);
    }

    protected NavigationMenuItem(int id, String label, int iconResource) {
        this(id, label, iconResource, false);
    }

    protected NavigationMenuItem(int id, String label, int iconResource, boolean isSelected) {
        this.id = id;
        this.label = label;
        this.iconResource = iconResource;
        this.isSelected = isSelected;
    }

    public String getLabel() {
        return this.label;
    }

    public int getIconResource() {
        return this.iconResource;
    }

    public boolean isSelected() { return this.isSelected; }

    /**
     * The selected flag is the only state that changes after construction.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getId() { return this.id; }


    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null) {
            if (o == this) {
                result = true;
            } else if (o instanceof NavigationMenuItem) {
                result = (this.getId() == ((NavigationMenuItem) o).getId());
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Equal items have equal ids, so the id is the hash.
        return id;
    }

    /**
     * Each concrete item defines its own reaction to being clicked.
     */
    public abstract void onClick();

}
