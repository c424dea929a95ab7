/*
 * Callback that receives the Filter the user selected from a list.
 */
package iso.gallery.util;

import iso.gallery.model.Filter;

public interface FilterListener {
    public void onFilterClicked(Filter filter);
}
