/**
 * Holds tick, delay and frame counters plus node slots; construction zeroes tick and passes a new
 * Node(167) queue to CityUtil.bindNode.
 */
public final class Scheduler {

    public int tick;
    public int delay;
    public Node queue;
    public Node buffer;
    public int frameCount;
    public Node cache;

    public Scheduler() {
        tick = 0;
        queue = new Node(167);
        CityUtil.bindNode(25, true, queue);
    }
}
