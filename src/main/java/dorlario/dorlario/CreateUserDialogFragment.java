package dorlario.dorlario;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.a.h;
import android.support.v7.app.b_2;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dorlario.dorlario.chacon.R;
import dorlario.dorlario.data.HubClient;

/**
 * Dialog that collects name, password and email and asks the hub client to create the user when
 * Save is pressed.
 */
public class CreateUserDialogFragment extends h {
  private final String tag = getClass().getSimpleName();

  private TextInputEditText nameField;
  private TextInputEditText passwordField;
  private TextInputEditText emailField;
  private b_2 dialog;

  @Override
  public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    a(0, R.style.AlertDialogBase);
    return super.a(inflater, container, savedInstanceState);
  }

  @Override
  public void a(Bundle savedInstanceState) {
    super.a(savedInstanceState);
  }

  @Override
  public void a(View view, Bundle savedInstanceState) {
    super.a(view, savedInstanceState);
  }

  /**
   * Save is enabled only when both name and password are non-empty; email is optional. Name is
   * checked first, so while it is empty the password error is not set. Example: name "bob" with an
   * empty password marks the password field and disables Save.
   */
  void updateSaveButton() {
    boolean enabled = true;
    if (nameField.length() == 0) {
      nameField.setError(a(R.string.mandatory));
      enabled = false;
    } else if (passwordField.length() == 0) {
      passwordField.setError(a(R.string.mandatory));
      enabled = false;
    }
    // dialog is set in the dialog-building method before it is shown, and the fields are set in
    // onShow, so this must not run before the dialog is shown.
    dialog.a(b_2.BUTTON_POSITIVE).setEnabled(enabled);
  }

  void saveUser() {
    String userName = nameField.getText().toString();
    String password = passwordField.getText().toString();
    String email = emailField.getText().toString();

    // Email is passed even when it is an empty string.
    HubClient.getInstance(this.o()).createUser(userName, password, email);
  }

  @Override
  public Dialog c(Bundle savedInstanceState) {

    b_2.a_2 builder = new b_2.a_2(o());


    builder.b(o().getLayoutInflater().inflate(R.layout.dialog_create_user, null))
            // Add action buttons
            .a(R.string.dialog_button_save, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                saveUser();
              }
            })
            .b(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
              }
            });


    dialog = builder.b();


    // The fields are looked up only once the dialog is shown, and their watchers are attached
    // here. updateSaveButton needs nameField and passwordField to be non-null.
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {

        nameField = (TextInputEditText) c().findViewById(R.id.username);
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

        passwordField = (TextInputEditText) c().findViewById(R.id.password);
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

        emailField = (TextInputEditText) c().findViewById(R.id.email);

        // Runs once on the empty form so Save starts disabled before any typing.
        updateSaveButton();
      }
    });
    return dialog;
  }
}
