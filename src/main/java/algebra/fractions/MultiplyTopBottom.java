/*
 * Multiplies both the numerator and denominator of a quotient by a fixed multiplier built from a
 * list of roots. RationalizeDenominator uses it as its first sub-step. The constructor fixes the
 * multiplier. multiplyTopAndBottom builds the new quotient from copies.
 */
package algebra.fractions;

import java.util.List;

import math.base.StatementText;
import math.expr.Expression;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Root;
import app.model.BaseStep;

class MultiplyTopBottom extends BaseStep {
    private Expression multiplier;

    MultiplyTopBottom(Quotient q, List<Root> roots) {
        super(q);
        // Several roots are joined into one product, and a single root is used as is. Callers pass
        // a non-empty list; an empty one would make get(0) throw IndexOutOfBoundsException.
        if (roots.size() > 1) {
            this.multiplier = new Product(roots.toArray(new Expression[0]));
        } else {
            this.multiplier = roots.get(0);
        }
    }

    @Override
    public Expression computeResult() {
        return this.multiplyTopAndBottom();
    }

    @Override
    public StatementText describe() {
        StatementText msg = new StatementText();
        msg.appendTranslated("Multiply", false, true);
        msg.appendExpression(this.operands[0]);
        msg.appendTranslated("top and bottom by", true, true);
        msg.appendExpression(this.multiplier);
        return msg;
    }

    public Quotient multiplyTopAndBottom() {
        Quotient q = (Quotient)this.operands[0];
        // Each side gets its own copy of the multiplier, so the two products share no nodes. For
        // example 1/√2 becomes (1·√2)/(√2·√2).
        Product nNew = new Product(q.getChild(0).copy(), this.multiplier.copy());
        Product dNew = new Product(q.getChild(1).copy(), this.multiplier.copy());
        Quotient newQ = new Quotient(nNew, dNew);
        newQ.setSource(this);
        newQ.setNegative(this.operands[0].isNegative());
        return newQ;
    }
}
