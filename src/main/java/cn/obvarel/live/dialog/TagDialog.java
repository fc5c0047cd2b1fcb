/*
 * Lets the user add, recolour, rename and delete tags. Each tag is an ArrayMap entry from a random
 * UUID key to a Pair of name and "#RRGGBB" colour, loaded from LabelStore when the fragment
 * attaches. TagAdapter binds entries by index, and TagViewHolder edits or removes them by the same
 * index. A single ColorPicker serves both the add row and the edit dialog, and whichever opens it
 * last installs the listener that receives the chosen colour. Confirm writes the whole map through
 * LabelStore.saveTags and then notifies saveListener, while cancel leaves the stored tags as they
 * were.
 */
package cn.obvarel.live.dialog;

import android.app.AlertDialog;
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
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvarel.live.R;
import cn.obvarel.live.data.LabelStore;
import cn.obvarel.live.views.ColorPicker;

import java.util.UUID;

public final class TagDialog extends DialogFragment {

    /**
     * ArrayMap orders entries by key hash, so a tag's list position follows its random UUID rather
     * than the time it was added, and a new tag can appear anywhere in the list. Adapter positions
     * serve as ArrayMap indexes, which is why every change is followed by notifyDataSetChanged.
     */
    ArrayMap<String, Pair<String, String>> tagMap;

    TagAdapter adapter;

    private TextView tagInput, colorView;

    Context context;

    /**
     * Created on first use and reused after that by both the add row and the edit dialog.
     */
    ColorPicker colorPicker;

    /**
     * The colour given to the next added tag. It persists after an add, so several tags added in a
     * row share a colour until a new one is picked.
     */
    private String selectedColor;

    SaveListener saveListener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.dialog_local_tag, container, false);

        tagInput = (TextView) root.findViewById(R.id.tagName);
        colorView = (TextView) root.findViewById(R.id.tagColor);
        // Masking with 0xFFFFFF drops the alpha byte, so a primary colour of 0xFF3F51B5 becomes
        // "#3F51B5". Color.parseColor reads this six-digit form as opaque.
        selectedColor = String.format("#%06X", (0xFFFFFF & getResources().getColor(R.color.colorPrimary)));

        root.findViewById(R.id.addTag).setOnClickListener(clickListener);
        root.findViewById(R.id.tagColor).setOnClickListener(clickListener);
        root.findViewById(R.id.confirm).setOnClickListener(clickListener);
        root.findViewById(R.id.cancel).setOnClickListener(clickListener);

        RecyclerView recycleView = (RecyclerView) root.findViewById(R.id.dirRecyclerView);
        recycleView.addItemDecoration(com.github.a.a.a_2.a(getActivity()).a().b());
        recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycleView.setHasFixedSize(true);

        adapter = new TagAdapter();
        recycleView.setAdapter(adapter);

        return root;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        tagMap = LabelStore.loadTags();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case R.id.tagColor:
                    if (colorPicker == null) {
                        colorPicker = new ColorPicker(getActivity());
                    }
                    // Reassigned on each open because the edit dialog installs its own listener on
                    // the same picker. Without this, a later pick from the add row would go to the
                    // last edit dialog's swatch.
                    colorPicker.onColorSelectedListener = new ColorPicker.OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int color) {
                            // Uses the same masking as the initial colour. For example, a picked
                            // 0x80FF0000 is stored as "#FF0000", so any transparency from the
                            // picker is dropped.
                            selectedColor = String.format("#%06X", (0xFFFFFF & color));
                            colorView.setBackgroundColor(Color.parseColor(selectedColor));
                        }
                    };
                    colorPicker.show(v);
                    break;
                case R.id.cancel:
                    dismiss();
                    break;
                case R.id.addTag:
                    boolean isAdd = true;
                    if ("".equals(tagInput.getText().toString().trim())) {
                        Toast.makeText(context, R.string.empty_not_allowed, Toast.LENGTH_SHORT).show();
                        isAdd = false;
                    }
                    if (isAdd) {
                        final String tagText = tagInput.getText().toString().trim();
                        // A fresh key is made each time, so tags with the same name and colour are
                        // kept as separate entries.
                        tagMap.put(UUID.randomUUID().toString(), Pair.create(tagText, selectedColor));
                        tagInput.setText("");
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.confirm:
                    // dismiss() and the listener are reached only after a successful save. On
                    // failure the tags stay in memory for another attempt.
                    if (LabelStore.saveTags(tagMap)) {//保存成功
                        if (saveListener != null) {
                            saveListener.onConfirm();
                        }
                        dismiss();
                    } else {
                        Toast.makeText(context, R.string.save_tags_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Positions are ArrayMap indexes, and valueAt(position) matches the screen only while the
     * RecyclerView has been told of every change to tagMap.
     */
    final class TagAdapter extends RecyclerView.Adapter {

        @Override
        public final int getItemCount() {
            return tagMap.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(context).inflate(R.layout.item_local_tags, parent, false);
            return new TagViewHolder(root);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TagViewHolder viewHolder = (TagViewHolder) holder;
            Pair<String, String> tag = tagMap.valueAt(position);
            viewHolder.tagText.setText(tag.first);
            // tag.second must be a string that Color.parseColor accepts. Colours written in this dialog
            // are always "#RRGGBB".
            viewHolder.colorView.setBackgroundColor(Color.parseColor(tag.second));
        }
    }

    private final class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView tagText;
        private final TextView colorView;

        public TagViewHolder(View root) {
            super(root);
            tagText = (TextView) root.findViewById(R.id.tagText);
            colorView = (TextView) root.findViewById(R.id.tagColor);

            root.findViewById(R.id.delTag).setOnClickListener(this);
            // The delete control and the row share this listener and are told apart by id in
            // onClick.
            root.findViewById(R.id.tagRow).setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                case R.id.tagRow:
                    final int position = getAdapterPosition();
                    // A row tapped before the list is laid out again has no position yet.
                    if (position < 0) {
                        break;
                    }
                    // The Pair supplies the starting name and colour, and the OK handler replaces
                    // it as a whole.
                    final Pair<String, String> tag = tagMap.valueAt(position);

                    View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_tag, null, false);
                    final EditText editText = (EditText) dialogView.findViewById(R.id.editTag);
                    final View colorSwatch = dialogView.findViewById(R.id.tagColor);
                    editText.setText(tag.first);
                    colorSwatch.setBackgroundColor(Color.parseColor(tag.second));
                    // A one-element array lets the picker's callback change the colour that the OK
                    // handler later reads, because the anonymous classes can only capture final
                    // locals. It starts as the tag's current colour, so pressing OK without
                    // picking keeps that colour.
                    final String[] colorHolder = {tag.second};

                    colorSwatch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (colorPicker == null) {
                                // This uses the same shared picker as the add row, but the
                                // listener set below writes only to this edit dialog's swatch and
                                // colour holder.
                                colorPicker = new ColorPicker(TagDialog.this.getActivity());
                            }
                            colorPicker.onColorSelectedListener = new ColorPicker.OnColorSelectedListener() {
                                @Override
                                public void onColorSelected(int color) {
                                    colorHolder[0] = String.format("#%06X", (0xFFFFFF & color));
                                    colorSwatch.setBackgroundColor(Color.parseColor(colorHolder[0]));
                                }
                            };
                            colorPicker.show(v);
                        }
                    });

                    // setCancelable(false) leaves only the two buttons to close the dialog.
                    // AlertDialog closes after either handler returns, so an empty name shows a
                    // toast and nothing changes.
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.info)
                            .setView(dialogView)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String dir = editText.getText().toString().trim();
                                    if (!"".equals(dir)) {
                                        try {
                                            // setValueAt keeps the key, so the edited tag stays at
                                            // its index. The position is the one captured when the
                                            // row was tapped.
                                            tagMap.setValueAt(position, Pair.create(dir, colorHolder[0]));
                                            dialog.dismiss();
                                        } catch (Exception ignored) {
                                        } finally {
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        Toast.makeText(context, R.string.empty_not_allowed, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    break;
                case R.id.delTag:
                    try {
                        // Any exception from removeAt, such as for a holder with no position, is
                        // swallowed, and finally redraws the list either way.
                        tagMap.removeAt(getAdapterPosition());
                    } catch (Exception ignored) {
                    } finally {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * Implemented by the caller to react once confirm has saved the tags.
     */
    public interface SaveListener {
        /**
         * 保存回调
         */
        void onConfirm();
    }

}
