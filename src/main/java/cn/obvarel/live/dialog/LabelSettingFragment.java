/*
 * Shows the stored labels in a list and saves the user's choice as the "label_id" value for the
 * bin named in the arguments. onAttach loads the labels from LabelStore into an ArrayMap of id to
 * a pair of text and color string. The inner dialog builds a RecyclerView over that map, and each
 * row's holder maps its adapter position back to the id key. Choosing a row stores that key,
 * clearing stores an empty string, and editing opens a TagDialog whose confirm reloads the map and
 * refreshes the list. Every dismissal notifies the callback.
 */
package cn.obvarel.live.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obvarel.live.R;
import cn.obvarel.live.data.LabelStore;

/**
 * Lets the user pick a label (text and color) for a bin, clear it, or edit the labels.
 */

public final class LabelSettingFragment extends DialogFragment {
    /**
     * Notified when this dialog is dismissed.
     */
    public LabelsChangedCallback callback;

    /**
     * Keyed by label id. In each value, first is the display text and second is a color string.
     * List positions are ArrayMap indices, so keyAt and valueAt at one position refer to the same
     * entry.
     */
    private ArrayMap<String, Pair<String, String>> labels;
    /**
     * Read from the "binName" argument, so the arguments bundle must be set before onCreate runs.
     */
    private String binName;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate and onCreateDialog, so the map is filled before the
        // adapter first asks for its size.
        labels = LabelStore.loadTags();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        binName = getArguments().getString("binName");
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new LabelSettingDialog(getActivity());
    }

    @Override
    public final void onDismiss(DialogInterface dialoginterface) {
        super.onDismiss(dialoginterface);
        // Fires on every dismissal, whether a label was picked, cleared or nothing changed.
        if (callback != null)
            callback.onLabelsChanged();
    }

    /**
     * Reads the outer labels field on every call, so the reload after an edit shows up once
     * notifyDataSetChanged runs.
     */
    private final class LabelAdapter extends RecyclerView.Adapter {
        private LabelAdapter() {
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int viewType) {
            View nowAdapterItem = LayoutInflater.from(LabelSettingFragment.this.getActivity()).inflate(R.layout.item_label_setting_dialog, viewgroup, false);
            return new LabelViewHolder(nowAdapterItem);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder v, int i) {
            LabelViewHolder myViewHolder = (LabelViewHolder) v;
            myViewHolder.labelText.setText(labels.valueAt(i).first);
            // The stored color must be a string Color.parseColor accepts, such as "#RRGGBB", or
            // binding throws IllegalArgumentException.
            myViewHolder.colorView.setBackgroundColor(Color.parseColor(labels.valueAt(i).second));
        }

        @Override
        public final int getItemCount() {
            return labels.size();
        }
    }

    private final class LabelSettingDialog extends Dialog implements android.view.View.OnClickListener {
        public LabelSettingDialog(Context context) {
            super(context);
            setTitle(LabelSettingFragment.this.getString(R.string.label_setting));
        }

        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                default:
                    return;
                case R.id.cancelTag:
                    // The label is cleared with an empty string, then the case falls through so
                    // the fragment is dismissed as well.
                    LabelStore.putValue(binName, "label_id", "");
                    // falls through to dismiss
                case R.id.i_know:
                    LabelSettingFragment.this.dismiss();
                    return;
                case R.id.editTag:
                    // The tag editor opens on the activity's fragment manager under the tag
                    // "tagEdit", and this dialog stays open underneath it.
                    TagDialog tagdialog = new TagDialog();
                    tagdialog.saveListener = new TagDialog.SaveListener() {
                        @Override
                        public final void onConfirm() {
                            // Reloads the whole map, because edits may add, remove or reorder
                            // entries.
                            labels = LabelStore.loadTags();
                            adapter.notifyDataSetChanged();
                        }
                    };
                    tagdialog.show(LabelSettingFragment.this.getActivity().getFragmentManager(), "tagEdit");
                    return;
            }
        }

        @Override
        protected final void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            setContentView(R.layout.dialog_label_setting);
            findViewById(R.id.cancelTag).setOnClickListener(this);
            findViewById(R.id.editTag).setOnClickListener(this);
            findViewById(R.id.i_know).setOnClickListener(this);
            // The adapter is created here, in the same method that registers the click listeners,
            // so it exists before the editTag handler can use it.
            RecyclerView recyclerview = (RecyclerView) findViewById(R.id.labelsRecyclerView);
            adapter = new LabelAdapter();
            recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerview.addItemDecoration(com.github.a.a.a_2.a(getContext()).a().b());
            recyclerview.setAdapter(adapter);
            // The list's own size does not depend on its contents.
            recyclerview.setHasFixedSize(true);
        }

        private LabelAdapter adapter;
    }

    private final class LabelViewHolder extends RecyclerView.ViewHolder implements
            android.view.View.OnClickListener {

        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                case R.id.labelRow:
                    // The row's adapter position indexes the ArrayMap, giving the id that is
                    // stored for the bin.
                    String labelId = labels.keyAt(getAdapterPosition());
                    LabelStore.putValue(binName, "label_id", labelId);
                    // Dismissing here also fires the callback through the fragment's onDismiss.
                    LabelSettingFragment.this.dismiss();
                default:
                    break;
            }
        }

        public LabelViewHolder(View view) {
            super(view);
            labelText = (TextView) view.findViewById(R.id.labelText);
            colorView = (TextView) view.findViewById(R.id.labelColor);
            // The whole row is the click target, and onClick acts only if that row view carries
            // the id labelRow.
            view.setOnClickListener(this);
        }

        private final TextView labelText;
        private final TextView colorView;
    }

    /**
     * Implemented by the host to react after the dialog closes, for example by re-reading the
     * bin's label_id.
     */
    public interface LabelsChangedCallback {
        void onLabelsChanged();
    }
}
