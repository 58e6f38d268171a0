public class Rect {
    public int x;
    public int y;
    public int width;
    public int height;
    
    /**
     * All four values start at 0.
     */
    public Rect() {
        
    }
}
