/*
 * Mutable holder for two int values, with no behavior.
 */
package unnamed;

final class IntPair
{
	int first;
	int second;
}
