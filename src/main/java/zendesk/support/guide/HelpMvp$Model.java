/*
 * Declares model operations for listing help items by category and section ids, or articles within
 * one section, each optionally filtered by label names.
 */
package zendesk.support.guide;

import java.util.List;

import m.g.e.f_2;

import zendesk.support.ArticleItem;
import zendesk.support.HelpItem;
import zendesk.support.SectionItem;

public interface HelpMvp$Model {
    void getArticles(List<Long> categoryIds, List<Long> sectionIds, String[] labelNames, f_2<List<HelpItem>> callback);

    void getArticlesForSection(SectionItem sectionItem, String[] labelNames, f_2<List<ArticleItem>> callback);
}
