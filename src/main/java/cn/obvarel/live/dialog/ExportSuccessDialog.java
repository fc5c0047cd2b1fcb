package cn.obvarel.live.dialog;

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

public final class ExportSuccessDialog extends android.support.v7.a.e implements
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
        // Button codes are -2 (negative) for share, -3 (neutral) for view and -1 (positive) to
        // dismiss. onClick switches on the same values.
        a(-2, this.context.getString(R.string.share), this);
        a(-3, this.context.getString(R.string.view), this);
        a(-1, this.context.getString(R.string.i_know), this);
        this.mimeType = mimeType;
    }

    public final void showExportedFile(File file) {
        exportedFile = file;
        String message = String.format(this.context.getString(R.string.file_successed_exported), new Object[]{
                file.toString()
        });
        a.b(message);
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // View and share open a chooser only if some app takes the intent, and otherwise show a
        // toast. Only the -1 button calls dismiss, then falls into the default break.
        switch (i) {
            case -3:
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.fromFile(exportedFile), mimeType);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(Intent.createChooser(intent, context.getString(R.string.please_choose)));
                    return;
                } else {
                    Toast.makeText(context, context.getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
                    break;
                }

            case -1:
                dismiss();
                // fall through

            default:
                break;

            case -2:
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
