package cn.obvarel.live.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.obvarel.live.R;

import java.io.File;

/**
 * Dialog shown after a file was exported, offering to share or view it.
 */

public final class ExportSuccessDialog extends AlertDialog implements
        android.content.DialogInterface.OnClickListener {

    private File exportedFile;
    private final String mimeType;
    private Context context;

    public ExportSuccessDialog(Context context, String mimeType) {
        super(context);
        this.context = context;
        setTitle(this.context.getString(R.string.export_success));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Button codes are BUTTON_NEGATIVE for share, BUTTON_NEUTRAL for view and BUTTON_POSITIVE to
        // dismiss. onClick switches on the same values.
        setButton(BUTTON_NEGATIVE, this.context.getString(R.string.share), this);
        setButton(BUTTON_NEUTRAL, this.context.getString(R.string.view), this);
        setButton(BUTTON_POSITIVE, this.context.getString(R.string.i_know), this);
        this.mimeType = mimeType;
    }

    public final void showExportedFile(File file) {
        exportedFile = file;
        String message = String.format(this.context.getString(R.string.file_successed_exported), new Object[]{
                file.toString()
        });
        setMessage(message);
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // View and share open a chooser only if some app takes the intent, and otherwise show a
        // toast. Only the positive button calls dismiss, then falls into the default break.
        switch (i) {
            case BUTTON_NEUTRAL:
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.fromFile(exportedFile), mimeType);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(Intent.createChooser(intent, context.getString(R.string.please_choose)));
                    return;
                } else {
                    Toast.makeText(context, context.getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
                    break;
                }

            case BUTTON_POSITIVE:
                dismiss();
                // fall through

            default:
                break;

            case BUTTON_NEGATIVE:
                intent = new Intent("android.intent.action.SEND");
                intent.setType(mimeType);
                intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(exportedFile));
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(Intent.createChooser(intent, context.getString(R.string.please_choose)));
                    return;
                } else {
                    Toast.makeText(context, context.getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
                    return;
                }

        }
    }
}
