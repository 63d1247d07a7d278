/*
 * Plain mutable holder for a title and three category levels, main, category and sub, each read
 * and written through its own getter and setter with no checks. The fields carry no serialization
 * annotations, so a reflective mapper would match keys to the field names exactly as spelled.
 */
package caldedex.ir.caldedex;

public class WebsiteCategory {
    private String title;
    private String mainCategroy;
    private String category;
    private String subCategroy;

    public String getTitle() {
        return title;
    }

    public String getMainCategroy() {
        return mainCategroy;
    }

    public String getCategory() {
        return category;
    }

    public String getSubCategroy() {
        return subCategroy;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMainCategroy(String mainCategroy) {
        this.mainCategroy = mainCategroy;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSubCategroy(String subCategroy) {
        this.subCategroy = subCategroy;
    }

}
