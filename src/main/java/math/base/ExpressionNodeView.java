/*
 * Base render step that places a child view for one expression node. submit gives the view the
 * node's style id and the node itself, and run adds the view to the renderer's container.
 */
package math.base;

import mm.component.ExpressionView;
import math.expr.Expression;

class ExpressionNodeView extends RenderBuilder {
    /**
     * Each subclass must create this in its constructor, because submit and run use it without a
     * null check.
     */
    protected ExpressionView view;
    final ExpressionRenderer renderer;
    Expression node;


    ExpressionNodeView(ExpressionRenderer renderer, Expression node) {
        super(renderer);
        this.renderer = renderer;
        this.node = node;
    }

    @Override
    public void run() {
        if (this.renderer.container != null) {
            this.renderer.container.addView(this.view);
        }
    }

    @Override
    public void submit() {
        super.submit();
        if (this.node.hasStyle()) {
            this.view.setId(this.node.getStyle().getId());
        }
        this.view.setExpression(this.node, this.renderer.isInline, this.renderer.statementMode);
        // An empty builder follows every child view in the renderer's sequence.
        new EmptyBuilder(this.renderer).submit();
    }
}
