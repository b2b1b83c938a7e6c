/* Stand-in for the host's hyperlink listener. */
package kd.bos.form.control.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent evt);
}
