package pelrevo.smartlife.app.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class RegisterActivity {

    /**
     * Keeps the "+7(" prefix of a phone field and formats the digits typed after it as
     * +7(XXX)XXX-XX-XX.
     */
    public static class PhoneValidator implements TextWatcher {
        private static final String PREFIX = "+7(";
        private final EditText editText;
        private boolean formatting;

        public PhoneValidator(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (formatting) {
                return;
            }
            String text = s.toString();
            String digits = (text.startsWith("+7") ? text.substring(2) : text).replaceAll("\\D", "");
            if (digits.length() > 10) {
                digits = digits.substring(0, 10);
            }
            StringBuilder formatted = new StringBuilder(PREFIX);
            for (int i = 0; i < digits.length(); i++) {
                if (i == 3) {
                    formatted.append(')');
                } else if (i == 6 || i == 8) {
                    formatted.append('-');
                }
                formatted.append(digits.charAt(i));
            }
            if (!formatted.toString().equals(text)) {
                formatting = true;
                s.replace(0, s.length(), formatted);
                formatting = false;
                editText.setSelection(editText.getText().length());
            }
        }
    }

    /**
     * Data of a registration: the session token of the new, not yet activated user.
     */
    public static class RegistrationToken {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
