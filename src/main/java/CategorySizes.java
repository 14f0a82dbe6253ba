/**
 * Holds a category name together with its region rows of size strings.
 */
final class CategorySizes{
    String name;
    RegionSizes[] regions;
    CategorySizes(String name, RegionSizes[] regions){
	this.name = name;
	this.regions = regions;
    }    
};
