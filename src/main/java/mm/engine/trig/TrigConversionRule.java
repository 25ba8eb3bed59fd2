/*
 * A single mutable static flag, shared by all code that reads or sets it.
 */
package mm.engine.trig;

/**
 * Switch for converting trig functions. StepSequence turns it off for plain expressions and back
 * on when the rules are reset.
 */
public class TrigConversionRule {

    public static boolean enabled = true;
}
