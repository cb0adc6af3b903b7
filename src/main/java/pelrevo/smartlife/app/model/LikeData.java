/*
 * A like or unlike for one promo, holding its id, an action string compared with LIKE ("1") or
 * UNLIKE ("0"), and a likes count as a string; the constructor sets all three.
 */
package pelrevo.smartlife.app.model;

public class LikeData {
  public static final String LIKE = "1";
  public static final String UNLIKE = "0";
  private String promo_id;
  private String action; // 1 - like, 0 - unlike
  private String likes;

  public LikeData(String promo_id, String action, String likes) {
    this.promo_id = promo_id;
    this.action = action;
    this.likes = likes;
  }

  public String getPromo_id() {
    return promo_id;
  }

  public void setPromo_id(String promo_id) {
    this.promo_id = promo_id;
  }

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public String getLikes() {
    return likes;
  }

  public void setLikes(String likes) {
    this.likes = likes;
  }
}
