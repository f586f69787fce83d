/*
 * Action named apply_menu_items holding the passed Providers as a fixed-size list; no arguments
 * give an empty list.
 */
package app.resources;

import java.util.Arrays;
import java.util.List;

public final class ApplyMenuItemsAction extends NamedAction {
    public final List menuItems;

    public ApplyMenuItemsAction(Providers... menuItems) {
        super("apply_menu_items");
        this.menuItems = Arrays.asList(menuItems);
    }
}
