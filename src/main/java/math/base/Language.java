/*
 * Thirteen language codes, each a short uppercase constant.
 */
package math.base;

public enum Language
{
	EN, ESP, AR, TR, FR, IT, SQ, DE, HR, PT, AZ, RU, FA;
}
