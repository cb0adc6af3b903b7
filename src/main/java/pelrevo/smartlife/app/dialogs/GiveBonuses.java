/*
 * Builds a dialog for sending bonus points to a phone number and posts the request to the server.
 * The phone field starts with a fixed prefix and a validator. The send button checks all three
 * fields, shaking each invalid one, before building a multipart form that also carries the token.
 * The server reply goes straight to the listener passed in, and the entered amount is left in a
 * public field.
 */
package pelrevo.smartlife.app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.daimajia.androidanimations.library.attention.ShakeAnimator;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.activity.RegisterActivity;

import parser.QueryMaster;

public class GiveBonuses extends AlertDialog.Builder {
    private QueryMaster.OnCompleteListener listener;
    private Context context;
    private String token;
    /**
     * Points at this object itself, so the dialog is built from this builder's own settings.
     */
    private AlertDialog.Builder builder;
    /**
     * Set in send just before the request starts, so it holds the amount of the latest request
     * sent.
     */
    public String bonusCount;

    public GiveBonuses(Context context, QueryMaster.OnCompleteListener listener, String token) {
        super(context);
        builder = this;
        this.listener = listener;
        this.context = context;
        this.token = token;
    }

    @Override
    public AlertDialog show() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.give_bonuses_dialog, null);

        final EditText phoneEditText = (EditText) dialogView.findViewById(R.id.giveBonusesPhone);
        final EditText secretEditText = (EditText) dialogView.findViewById(R.id.giveBonusesSecret);
        final EditText countEditText = (EditText) dialogView.findViewById(R.id.giveBonusesCount);

        // Because of this prefix, the phone is checked below for its full length, 16 characters
        // as "+7(XXX)XXX-XX-XX".
        phoneEditText.setText("+7(");
        phoneEditText.addTextChangedListener(new RegisterActivity.PhoneValidator(phoneEditText));

        builder.setView(dialogView);
        builder.setPositiveButton("Подарить", null);
        builder.setNegativeButton("Отмена", null);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The handler is replaced after show so the dialog stays open when a check fails; the
        // default handler would close it.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEditText.getText().toString();
                String secret = secretEditText.getText().toString();
                String count = countEditText.getText().toString();

                // All three checks run even after one fails, so every empty or short field shakes
                // at once.
                boolean isExit = false;

                ShakeAnimator animator = new ShakeAnimator();
                // A partly typed number such as +7(912)34 is shorter than 16 characters and fails.
                if (phone.length() < 16) {
                    animator.animate(phoneEditText);
                    isExit = true;
                }
                if (secret.isEmpty()) {
                    animator.animate(secretEditText);
                    isExit = true;
                }
                if (count.isEmpty()) {
                    animator.animate(countEditText);
                    isExit = true;
                }
                if (!isExit) {
                    try {
                        send(phone, count, secret);
                        // The dialog closes as soon as the request is started, before any reply,
                        // so results reach only the listener.
                        alertDialog.dismiss();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        QueryMaster.alert(context, "Не удалось сформировать запрос, " +
                                "возможно введены некорректные данные");
                    }
                }
            }
        });
        return null;
    }

    /**
     * Parameters come in the order phone, points, secret, while the caller reads the fields in the
     * order phone, secret, count.
     */
    private void send(String phone, String points, String secret) throws UnsupportedEncodingException {
        bonusCount = points;
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("token", new StringBody(token));
        entity.addPart("phone", new StringBody(phone));
        entity.addPart("points", new StringBody(points));
        entity.addPart("secret", new StringBody(secret));
        QueryMaster queryMaster = new QueryMaster(context, "https://bonus-app.example/points/send",
                QueryMaster.MULTIPART_POST_QUERY, entity);
        queryMaster.setProgressDialog();
        // The caller's listener, not this class, handles both the response and errors.
        queryMaster.setOnCompleteListener(listener);
        queryMaster.start();
    }
}
