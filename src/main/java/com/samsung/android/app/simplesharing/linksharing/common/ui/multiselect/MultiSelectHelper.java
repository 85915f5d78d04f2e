/*
 * Turns the platform's extra list features on and off and attaches listeners to them. It does this
 * by looking up AbsListView's sem methods by name at run time. Each on/off switch goes through
 * call, which invokes a setter that takes one boolean. Each listener goes through listen, which
 * loads the platform's nested listener interface, wraps the given handler in a dynamic proxy of
 * that interface and hands the proxy to the setter. When a lookup fails, the step is logged and
 * skipped, so callers need no platform check of their own.
 */
package com.samsung.android.app.simplesharing.linksharing.common.ui.multiselect;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The Samsung platform's list features (multi-selection by pen drag, selection by sliding after a
 * long press, go-to-top and hover scroll), reached through the platform's AbsListView methods. On a
 * platform without them every call does nothing and positions come from the list itself.
 */
public class MultiSelectHelper {

    /** Selection by sliding over items after a long press. */
    public interface LongPressSelectionListener {
        /**
         * The proxy calls this with the platform's arguments, unboxed from their Integer and Long
         * objects.
         */
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);

        /**
         * The proxy routes the platform's start callback here, and this default forwards it to
         * onLongPressMultiSelectionStarted. An implementer may override either method, but
         * overriding this one ends the forward.
         */
        default void onLongPressStarted(int startX, int startY) {
            onLongPressMultiSelectionStarted(startX, startY);
        }

        default void onLongPressEnded(int endX, int endY) {
            onLongPressMultiSelectionEnded(endX, endY);
        }

        /**
         * Empty defaults, so a listener only has to implement onItemSelected.
         */
        default void onLongPressMultiSelectionStarted(int startX, int startY) {
        }

        default void onLongPressMultiSelectionEnded(int endX, int endY) {
        }
    }

    /** Selection of the rectangle between where a drag starts and ends. */
    public interface DragSelectionListener {
        void onMultiSelectionStarted(int x, int y);

        void onMultiSelectionEnded(int x, int y);
    }

    /**
     * Built eagerly and holds no state, so one instance serves every list.
     */
    private static final MultiSelectHelper INSTANCE = new MultiSelectHelper();

    public static MultiSelectHelper getInstance() {
        return INSTANCE;
    }

    /** Go-to-top and hover scroll for a list. */
    public void applyTo(AbsListView view, boolean enabled) {
        // The two setters are looked up separately. If one is missing on the platform, the other
        // still takes effect.
        enableSelection(view, enabled);
        enableTouchSelection(view, enabled);
    }

    public void enableSelection(AbsListView view, boolean enabled) {
        call(view, "semSetGoToTopEnabled", enabled);
    }

    public void enableTouchSelection(AbsListView view, boolean enabled) {
        call(view, "semSetHoverScrollEnabled", enabled);
    }

    public void setLongPressMultiSelectionEnabled(AbsListView view, boolean enabled) {
        call(view, "semSetLongPressMultiSelectionEnabled", enabled);
    }

    public void enableLongPress(AbsListView view, boolean enabled) {
        setLongPressMultiSelectionEnabled(view, enabled);
    }

    public void setMultiSelectionEnabled(AbsListView view, boolean enabled) {
        call(view, "semSetMultiSelectionEnabled", enabled);
    }

    public void enableDragSelect(AbsListView view, boolean enabled) {
        setMultiSelectionEnabled(view, enabled);
    }

    public void setLongPressMultiSelectionListener(AbsListView view, final LongPressSelectionListener listener) {
        listen(view, "semSetLongPressMultiSelectionListener", "SemLongPressMultiSelectionListener", new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Dispatch is by method name only. Any other callback of the platform interface
                // falls through and gets null back.
                switch (method.getName()) {
                    case "onItemSelected":
                        listener.onItemSelected((AdapterView<?>) args[0], (View) args[1], (Integer) args[2], (Long) args[3]);
                        break;
                    case "onLongPressMultiSelectionStarted":
                        listener.onLongPressStarted((Integer) args[0], (Integer) args[1]);
                        break;
                    case "onLongPressMultiSelectionEnded":
                        listener.onLongPressEnded((Integer) args[0], (Integer) args[1]);
                        break;
                }
                return null;
            }
        });
    }

    public void setLongPressListener(AbsListView view, LongPressSelectionListener listener) {
        setLongPressMultiSelectionListener(view, listener);
    }

    public void setMultiSelectionListener(AbsListView view, final DragSelectionListener listener) {
        listen(view, "semSetMultiSelectionListener", "SemMultiSelectionListener", new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Names other than these two are ignored.
                if (method.getName().equals("onMultiSelectionStarted")) {
                    listener.onMultiSelectionStarted((Integer) args[0], (Integer) args[1]);
                } else if (method.getName().equals("onMultiSelectionEnded")) {
                    listener.onMultiSelectionEnded((Integer) args[0], (Integer) args[1]);
                }
                return null;
            }
        });
    }

    public void setDragListener(AbsListView view, DragSelectionListener listener) {
        setMultiSelectionListener(view, listener);
    }

    /** The item position nearest to the point (the position under it where the platform has none). */
    public int getNearestPosition(AbsListView view, int x, int y) {
        try {
            // invoke returns the boxed int, hence the cast. InvocationTargetException is also a
            // ReflectiveOperationException, so an exception thrown inside the platform method
            // takes the fallback too.
            return (Integer) AbsListView.class.getMethod("semPointToNearPosition", int.class, int.class).invoke(view, x, y);
        } catch (ReflectiveOperationException e) {
            // pointToPosition gives AdapterView.INVALID_POSITION (-1) when no item lies under the
            // point, for example in the empty space below the last row.
            return view.pointToPosition(x, y);
        }
    }

    public int getPositionAt(AbsListView view, int x, int y) {
        return getNearestPosition(view, x, y);
    }

    private static void call(AbsListView view, String name, boolean enabled) {
        try {
            // getMethod finds only a public method whose single parameter is exactly boolean. On a
            // platform without it, the NoSuchMethodException lands in the catch and nothing
            // changes.
            AbsListView.class.getMethod(name, boolean.class).invoke(view, enabled);
        } catch (ReflectiveOperationException e) {
            Logger.debug(name + " not on this platform", "MultiSelectHelper");
        }
    }

    private static void listen(AbsListView view, String setter, String type, final InvocationHandler handler) {
        try {
            // The listener type is a nested class of AbsListView, so its binary name joins the
            // outer name and the simple name with '$', giving
            // android.widget.AbsListView$SemMultiSelectionListener. A ClassNotFoundException here
            // skips the whole hookup.
            Class<?> listenerType = Class.forName(AbsListView.class.getName() + "$" + type);
            // The proxy is created in the listener type's class loader and implements only that
            // interface, so the setter below accepts it as that type.
            Object proxy = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // equals, hashCode and toString are the handler's own
                    return method.getDeclaringClass() == Object.class ? method.invoke(handler, args) : handler.invoke(proxy, method, args);
                }
            });
            // The setter's parameter is the platform listener type itself, so this lookup needs
            // the class loaded above.
            AbsListView.class.getMethod(setter, listenerType).invoke(view, proxy);
        } catch (ReflectiveOperationException e) {
            Logger.debug(setter + " not on this platform", "MultiSelectHelper");
        }
    }
}
