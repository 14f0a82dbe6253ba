/**
 * Holds a region label and that region's size strings in table order.
 */
final class RegionSizes{
    String label;
    String[] sizes;
    RegionSizes (String label, String[] sizes){
	this.label =label;
	this.sizes = sizes;
    }
    
}
