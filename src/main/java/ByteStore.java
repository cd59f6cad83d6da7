/**
 * Holds header, trailer and a configured buffer object, with cursor starting at zero.
 */
public final class ByteStore
{
  public ScriptObject header,trailer,buffer;
  public int length,cursor=0,version;
  
  public ByteStore()
  {
    buffer=new ScriptObject(197);
    GameUtil.configure(25,true,buffer);
  }
}
