/*
 * Places a derivative in a differential view that is sized by the derivative's order and bound to
 * its variable.
 */
package math.base;

import mm.component.DifferentialView;
import math.expr.Differentiation;
import math.expr.Variable;

class VariableView extends ExpressionNodeView {
    final ExpressionRenderer renderer;


    VariableView(ExpressionRenderer renderer, Differentiation node) {
        super(renderer, node);
        this.renderer = renderer;
        // The derivative's variable must be a Variable, or the cast on the next line throws.
        this.view = new DifferentialView(renderer.context, renderer.container, node.getOrder());
        ((DifferentialView) this.view).setVariable((Variable) node.getVariable());
    }

    @Override
    public void run() {
        if (this.node.isNegative()) {
            // A negative derivative's minus is run at once, before the view is added, rather than
            // being submitted.
            new TextBuilder(this.renderer, "-").run();
        }
        super.run();
    }
}
