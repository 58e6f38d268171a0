public class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;
    
    /**
     * All four edges start at 0.
     */
    public Rect() {
        
    }
}
