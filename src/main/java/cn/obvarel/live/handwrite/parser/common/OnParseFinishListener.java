package cn.obvarel.live.handwrite.parser.common;

import cn.obvarel.live.handwrite.model.Stroke;

import java.util.List;

public interface OnParseFinishListener {
    /** The words made from the ink written. */
    void onParseFinish(List<Stroke> words);
}
