/*
 * Title and content pair read from JSON by StoreTemplateRepository.
 */
package app.core3;

public final class InfoItem {
    public String title;
    public String content;
}
