package cn.obvarel.live.utils;

import cn.obvarel.live.handwrite.model.Stroke;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Hands words between the browser and the editor. Setting new words tells the observers.
 */
public final class StrokeHub extends Observable {
    private static final StrokeHub INSTANCE = new StrokeHub();

    public List<Stroke> strokes = new ArrayList<>();

    public static StrokeHub getInstance() {
        return INSTANCE;
    }

    public void setStrokes(List<Stroke> list) {
        strokes = new ArrayList<>(list);
        setChanged();
        notifyObservers(strokes);
    }

    public void clear() {
        strokes = new ArrayList<>();
    }
}
