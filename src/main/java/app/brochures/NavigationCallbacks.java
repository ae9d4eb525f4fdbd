/*
 * Five methods the implementer supplies. The two page switches hand over the favorite list, and
 * the rest pass a position or no data.
 */
package app.brochures;

import java.util.ArrayList;

/**
 * Navigation callbacks between fragments and activity.
 */
public interface NavigationCallbacks
{

	void pageLastAdds_go_pageGrocers(final ArrayList<String> favoriteList);

	void pageGrocers_go_pageLastAdds(final ArrayList<String> favoriteList);

	void getPosition(final int positionLastAdds);

	void setCloseKeyboard();

	void grocersList();
}
