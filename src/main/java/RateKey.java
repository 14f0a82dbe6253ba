/**
 * Pairs a source and a target unit index as a Hashtable key: equals and hashCode both depend only
 * on the two fields, and toBytes keeps just the low eight bits of each for storage.
 */
final class RateKey{
    int fromUnit,toUnit;
    
    public RateKey(int fromUnit,int toUnit) {
        this.fromUnit=fromUnit;
        this.toUnit=toUnit;
    }
    
    public final byte[] toBytes(){
        byte[] result = new byte[2];
        result[0] = (byte) fromUnit;
        result[1] = (byte) toUnit;
        return result;
    }
    
    public final boolean equals(Object obj) {
        RateKey second = (RateKey)obj;
        if ((second.fromUnit == this.fromUnit) && (second.toUnit == this.toUnit)) {
            return true;
        }
        return false;
    }
    
    public final int hashCode() {
        return (fromUnit * 7) - (toUnit * 3571);
    }
}
