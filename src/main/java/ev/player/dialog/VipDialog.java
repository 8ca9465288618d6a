/*
 * Builds a password form in code on each show call: a title, a masked input, an error line and an
 * OK button. On OK it compares the entry with the category's password. A match sets passed and
 * closes the dialog; a miss clears the input and shows the error text, leaving the dialog open.
 * Callers read isPassed after it closes.
 */
package ev.player.dialog;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.dialog.BaseRequestDialog;
import com.solvetia.ai.iplay.model.LiveCateInfo;

/**
 * Asks for the VIP category's password. It passes only when the text equals the category's
 * password; a wrong one shows the error and the dialog stays open.
 */
public class VipDialog extends BaseRequestDialog {

    /**
     * Only the OK handler sets it, and nothing resets it, so once true it stays true for this
     * dialog instance.
     */
    private boolean passed = false;

    public VipDialog(Context context, int requestId) {
        super(context, requestId);
    }

    public void show(final LiveCateInfo vipInfo) {
        Context context = getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(32, 32, 32, 32);
        TextView title = new TextView(context);
        title.setText(R.string.player_vip_title);
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final TextView error = new TextView(context);
        Button ok = new Button(context);
        ok.setText(R.string.player_ok);
        ok.setOnClickListener(v -> {
            // A null category or an empty password never matches, so such a category cannot be
            // unlocked, not even with empty input.
            String pwd = vipInfo == null ? null : vipInfo.getPwd();
            if (!TextUtils.isEmpty(pwd) && pwd.equals(input.getText().toString())) {
                passed = true;
                dismiss();
            } else {
                input.setText("");
                error.setText(R.string.pwd_incorrect);
            }
        });
        content.addView(title);
        content.addView(input);
        content.addView(error);
        content.addView(ok);
        // Replaces any earlier content, so calling show again builds a fresh form.
        setContentView(content);
        show();
    }

    public boolean isPassed() {
        return passed;
    }
}
