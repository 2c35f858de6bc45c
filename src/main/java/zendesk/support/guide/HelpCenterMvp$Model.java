/*
 * Declares model operations for reading help center settings and searching articles; each returns
 * void and takes an f_2 typed to its result.
 */
package zendesk.support.guide;

import java.util.List;

import m.g.e.f_2;

import zendesk.support.HelpCenterSettings;
import zendesk.support.SearchArticle;

public interface HelpCenterMvp$Model {
    void getSettings(f_2<HelpCenterSettings> callback);

    void search(List<Long> categoryIds, List<Long> sectionIds, String locale, String[] labelNames, f_2<List<SearchArticle>> callback);
}
