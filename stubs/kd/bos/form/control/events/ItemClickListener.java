/* Stand-in for the host's toolbar item listener. */
package kd.bos.form.control.events;

public interface ItemClickListener {
    void beforeItemClick(BeforeItemClickEvent evt);

    void itemClick(ItemClickEvent evt);
}
