/*
 * Lets the user add, rename and delete directory labels in a list of maps loaded from LabelStore
 * when the fragment attaches. Each entry holds an "_id" and a "cKey" label. DirAdapter shows the
 * "cKey" values, and DirViewHolder handles row taps, which rename through an AlertDialog, and
 * delete taps. All edits change only the in-memory list, and the confirm button writes it back
 * through LabelStore.saveDirs before telling saveListener.
 */
package cn.obvarel.live.dialog;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvarel.live.R;
import cn.obvarel.live.data.LabelStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** 本地目录设置对话框*/
public final class LocalDirDialog extends DialogFragment {

    /**
     * Shared by the adapter, the view holders and the click listener. Every change to it is
     * followed by notifyDataSetChanged so that the RecyclerView does not read stale positions.
     */
    List<Map<String, String>> dirs;

    DirAdapter adapter;

    private TextView tagInput;

    Context context;

    /**保存成功之后的回调*/
    public SaveListener saveListener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With attachToRoot false the view takes layout params from container, but the
        // DialogFragment adds the view itself.
        View root = inflater.inflate(R.layout.dialog_local_dir, container, false);

        tagInput = (TextView) root.findViewById(R.id.tagName);

        root.findViewById(R.id.addTag).setOnClickListener(clickListener);
        root.findViewById(R.id.confirm).setOnClickListener(clickListener);
        root.findViewById(R.id.cancel).setOnClickListener(clickListener);

        RecyclerView recycleView = (RecyclerView) root.findViewById(R.id.dirRecyclerView);
        recycleView.addItemDecoration(com.github.a.a.a_2.a(getActivity()).a().b());
        recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycleView.setHasFixedSize(true);

        adapter = new DirAdapter();
        recycleView.setAdapter(adapter);

        return root;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // dirs is reloaded from LabelStore on every onAttach(Context). Edits made in this dialog stay in
        // memory until confirm saves them, so cancel saves nothing.
        dirs = LabelStore.loadDirs();
    }

    /**
     * One listener serves the cancel, add and confirm buttons and tells them apart by the clicked
     * view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    dismiss();
                    break;
                case R.id.addTag:
                    boolean isAdd = true;
                    // Input that is empty after trim() is refused with a toast. For example, "  "
                    // is rejected, while " music " is added as "music".
                    if ("".equals(tagInput.getText().toString().trim())) {
                        Toast.makeText(context, R.string.empty_not_allowed, Toast.LENGTH_SHORT).show();
                        isAdd = false;
                    }
                    if (isAdd) {
                        final String tagText = tagInput.getText().toString().trim();
                        // New entries go to index 0 so they appear at the top. Each gets a fresh
                        // random UUID as "_id", so two entries with the same label still differ as
                        // maps.
                        dirs.add(0, new HashMap<String, String>(1) {{
                            put("_id", UUID.randomUUID().toString());
                            put("cKey", tagText);
                        }});
                        tagInput.setText("");
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.confirm:
                    // dismiss() and the listener are reached only after a successful save. On
                    // failure the edited list is kept, so confirm can be pressed again.
                    if (LabelStore.saveDirs(dirs)) {//保存成功
                        if (saveListener != null) {
                            saveListener.onConfirm();
                        }
                        dismiss();
                    } else {
                        Toast.makeText(context, R.string.save_dirs_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Reads dirs directly and keeps no copy, so its row count and contents follow the list as it
     * stands at each notify.
     */
    final class DirAdapter extends RecyclerView.Adapter {

        @Override
        public final int getItemCount() {
            return dirs.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(context).inflate(R.layout.item_local_dir, parent, false);
            return new DirViewHolder(root);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DirViewHolder viewHolder = (DirViewHolder) holder;
            Map<String, String> map = dirs.get(position);
            viewHolder.label.setText(map.get("cKey"));
        }
    }

    private final class DirViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView label;

        public DirViewHolder(View itemView) {
            super(itemView);
            // The whole row and its delete control share this holder as listener, and onClick
            // tells them apart by view id. The row's root must carry the id R.id.itemLayout for a
            // tap to open the editor.
            itemView.setOnClickListener(this);
            label = (TextView) itemView.findViewById(R.id.itemText);

            itemView.findViewById(R.id.delTag).setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                case R.id.itemLayout:
                    // Read at tap time rather than at bind time, so it reflects rows added or
                    // removed since binding.
                    int position = getAdapterPosition();
                    final Map<String, String> map = dirs.get(position);

                    View dialogView = LayoutInflater
                            .from(context)
                            .inflate(R.layout.dialog_edit_dir, null, false);
                    EditText text = (EditText) dialogView.findViewById(R.id.editDir);
                    text.setText(map.get("cKey"));
                    final EditText finalText = text;
                    final int finalPosition = position;
                    // setCancelable(false) stops the back key and outside taps from closing the
                    // dialog, so only its two buttons close it. AlertDialog closes after a
                    // button's handler returns, so an empty entry shows a toast and leaves the
                    // label unchanged.
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.info)
                            .setView(dialogView)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String dir = finalText.getText().toString().trim();
                                    if (!"".equals(dir)) {
                                        try {
                                            // The edited map is taken out of its slot and
                                            // appended, so a renamed entry moves to the end and
                                            // keeps its "_id". With three entries, renaming the
                                            // first leaves the order 2, 3, 1.
                                            dirs.remove(finalPosition);
                                            map.put("cKey", dir);
                                            dirs.add(map);
                                            adapter.notifyDataSetChanged();
                                            dialog.dismiss();
                                        } catch (Exception ignored) {}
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
                        // remove(Object) drops the first map equal by content to the one at this
                        // position, so entries given distinct "_id" values are never confused. Any
                        // exception here is swallowed, and finally redraws the list either way.
                        Map item = dirs.get(getAdapterPosition());
                        dirs.remove(item);
                    } catch (Exception ignored) {
                    } finally {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * Implemented by the caller to react once confirm has saved the list.
     */
    public interface SaveListener {
        /**保存回调*/
        void onConfirm();
    }

}
