/* Stand-in for the host's toolbar: an item click goes to its listeners, first as before-click. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public Toolbar(String key) {
        super(key);
    }

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    public void clickItem(String itemKey) {
        itemClickListeners.forEach(l -> l.beforeItemClick(new BeforeItemClickEvent(this, itemKey)));
        itemClickListeners.forEach(l -> l.itemClick(new ItemClickEvent(this, itemKey)));
    }
}
