/*
 * Renders a node, such as a power's exponent, inside an exponent view built on the renderer's
 * container. Its run only defers to the base class, which adds the view.
 */
package math.base;

import mm.component.ExponentView;
import math.expr.Expression;

class SubexpressionView extends ExpressionNodeView {
    final ExpressionRenderer renderer;


    SubexpressionView(ExpressionRenderer renderer, Expression node) {
        super(renderer, node);
        this.renderer = renderer;
        this.view = new ExponentView(renderer.context, renderer.container);
    }

    @Override
    public void run() {
        super.run();
    }
}
