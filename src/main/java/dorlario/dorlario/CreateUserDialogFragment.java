/*
 * Builds an AlertDialog with username, password and email fields and, on Save, asks HubClient to
 * create a user from their text. The field views and the Save button can only be reached after the
 * dialog is shown, so the show listener looks them up, attaches text watchers, and runs
 * updateSaveButton once to set the initial state. Each edit to the name or password re-evaluates
 * whether Save is enabled; the email is optional and never checked. Cancel adds nothing beyond the
 * dialog's own dismissal.
 */
package dorlario.dorlario;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.HubClient;

public class CreateUserDialogFragment extends DialogFragment {
  private final String tag = getClass().getSimpleName();

  private TextInputEditText nameField;
  private TextInputEditText passwordField;
  private TextInputEditText emailField;
  private AlertDialog dialog;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setStyle(0, R.style.AlertDialogBase);
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * Save is enabled only when both name and password are non-empty. The name is tested first, so
   * if both are empty only the name field gets the mandatory error. For example, name "bob" with
   * an empty password marks the password field and disables Save.
   */
  void updateSaveButton() {
    boolean enabled = true;
    if (nameField.length() == 0) {
      nameField.setError(getString(R.string.mandatory));
      enabled = false;
    } else if (passwordField.length() == 0) {
      passwordField.setError(getString(R.string.mandatory));
      enabled = false;
    }
    // Relies on the dialog field assigned in onCreateDialog and on the dialog being shown, since
    // getButton has nothing to return before that.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enabled);
  }

  /**
   * Values are sent exactly as typed, with no trimming, and the email may be an empty string. The
   * outcome of createUser is not awaited or checked here.
   */
  void saveUser() {
    String userName = nameField.getText().toString();
    String password = passwordField.getText().toString();
    String email = emailField.getText().toString();

    HubClient.getInstance(this.getActivity()).createUser(userName, password, email);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


    // Inflated with a null parent because the AlertDialog supplies the container for its custom
    // view.
    builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_create_user, null))
            // Add action buttons
            .setPositiveButton(R.string.dialog_button_save, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                // AlertDialog closes the dialog after this click handler returns, so saving and
                // closing happen in one tap.
                saveUser();
              }
            })
            .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
              }
            });


    // Kept in a field so updateSaveButton can reach the positive button later.
    dialog = builder.create();


    // Field lookups and the first button update are deferred to onShow, because
    // AlertDialog.getButton returns null until the dialog has been shown.
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {

        // getDialog() returns the AlertDialog built above, since that is what onCreateDialog hands
        // to the fragment.
        nameField = (TextInputEditText) getDialog().findViewById(R.id.username);
        nameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
          }
        });
        nameField.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSaveButton();
          }

          @Override
          public void afterTextChanged(Editable s) {
          }
        });

        passwordField = (TextInputEditText) getDialog().findViewById(R.id.password);
        passwordField.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSaveButton();
          }

          @Override
          public void afterTextChanged(Editable s) {
          }
        });

        emailField = (TextInputEditText) getDialog().findViewById(R.id.email);

        // Runs once with the fields still empty, so Save starts disabled and the name field shows
        // its error.
        updateSaveButton();
      }
    });
    return dialog;
  }
}
