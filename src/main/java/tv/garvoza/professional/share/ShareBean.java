/*
 * Plain holder for the five values a share carries (title, description, image path, web URL and
 * user name), each filled in through its own setter with no checks or changes.
 */
package tv.garvoza.professional.share;

/**
 * 分享内容：标题、描述、图片地址、网页地址、用户名
 */
public class ShareBean {
    private String title;
    private String desc;
    private String image_path;
    private String web_url;
    private String user_name;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
