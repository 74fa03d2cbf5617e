/*
 * Holds the AuthorizedUser record that Device and Scene both fill from their authorizedUser JSON
 * arrays. Implementing the interface lets them name the nested class unqualified.
 */
package dorlario.dorlario.data;

public interface Authorization {

  class AuthorizedUser {

    public String seq;
    public String username;
    public int countAction;
    public int ranking;

    public AuthorizedUser( String seq, String username, int countAction, int ranking) {
      this.seq = seq;
      this.username = username;
      this.countAction = countAction;
      this.ranking = ranking;
    }

  }

}
