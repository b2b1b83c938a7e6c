/* Stand-in for the host's entry grid: its key is the entry's. */
package kd.bos.form.control;

public class EntryGrid extends Control {
    public EntryGrid(String key) {
        super(key);
    }
}
