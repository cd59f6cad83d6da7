/**
 * The constructor stores only the low byte of kind but switches on the full int. Kind 3 gets an
 * auxTable Node(104), kinds 1 and 2 get no table, and any other value gets a mainTable Node(110),
 * even 259, which is stored as 3.
 */
public final class StateBlock {

    public byte kind;
    public byte flags;
    public AppMidlet method;
    public StateBlock next;

    public Node mainTable;
    public Node auxTable;
    public short[] shortBuffer;
    public StateBlock parent;

    public StateBlock(int kind) {
        this.kind = (byte)kind;
        switch (kind) {
            case 1:
                break;

            case 2:
                shortData = null;
                break;

            case 3:
                auxTable = new Node(104);
                break;

            default:
                mainTable = new Node(110);
                break;
        }
    }

    public short[] shortData;
}
