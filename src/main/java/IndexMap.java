/**
 * Pairs two 1-based positions, linking an international letter size with a regional size position.
 */
class IndexMap{
    int from;
    int to;
}
