/*
 * Two-valued side marker, left or right.
 */
package math.base;

enum Side
{
	LEFT, RIGHT;
}
