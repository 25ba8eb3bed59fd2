/*
 * Render step that, when run, sets the node's style colour to the renderer's highlight colour.
 * renderWithBounds submits it after each node it draws.
 */
package math.base;

import math.expr.Expression;

class NodeBoundsUpdater extends RenderBuilder {
    final ExpressionRenderer renderer;
    private final Expression node;


    NodeBoundsUpdater(ExpressionRenderer renderer, Expression node) {
        super(renderer);
        this.renderer = renderer;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.getStyle().setColor(this.renderer.highlightColor);
    }
}
