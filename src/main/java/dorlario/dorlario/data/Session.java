package dorlario.dorlario.data;

/**
 * The signed-in account. The hub's admin account is its main user and may watch and acknowledge
 * alerts, so isMainUser and isWatchingEnabled follow admin.
 */
public class Session {

  private final String className = getClass().getSimpleName();

  private String username;
  private String password;
  private String customerId;
  private String userId = "";
  public boolean admin;
  public boolean isMainUser;

  public Session( String username, String password, String customerId ) {
    this.username = username;
    this.password = password;
    this.customerId = customerId;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public String getCustomerId() {
    return customerId;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId( String userId ) {
    this.userId = userId;
  }

  public boolean isAdmin() {
    return admin;
  }

  public void setAdmin( boolean admin ) {
    this.admin = admin;
    this.isMainUser = admin;
  }

  public boolean isWatchingEnabled() {
    return admin;
  }

}
