/* Stand-in for the host's request context: the current user's org. */
package kd.bos.context;

public final class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long orgId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
