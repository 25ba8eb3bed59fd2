/*
 * Turns one text formula into an Expression tree by recursive descent. parse rewrites the text
 * into a canonical spelling, splits it at relation signs and wraps the sides in an Equation or
 * Range, or wraps a single side in a LimitExpression when "lim" was seen. parseSum splits a side
 * into signed terms, and parseTerm scans each term one token at a time, pushing factors onto a
 * list that it folds into Power, Quotient and Product nodes. Nested calls share the parser's
 * fields: the limit flag, the limit point and the bound variable. Every Tokenizer indexes into the
 * same rewritten string, and every text range points into it.
 */
package math.base;

import android.content.Context;

import algebra.solver.ExpressionUtil;
import app.solve.MathSymbols;
import app.solve.StepSequence;
import app.calc.limit.InternalSubstitutionRule;
import math.expr.AbsoluteValue;
import math.expr.Constant;
import math.expr.Decimal;
import math.expr.Differentiation;
import math.expr.Equation;
import math.expr.EulerConstant;
import math.expr.Expression;
import math.expr.ExpressionType;
import math.expr.Infinity;
import math.expr.IntegerConstant;
import math.expr.Integral;
import math.expr.LimitExpression;
import math.expr.Logarithm;
import math.expr.Parentheses;
import math.expr.Pi;
import math.expr.Power;
import math.expr.Product;
import math.expr.Quotient;
import math.expr.Range;
import math.expr.Relation;
import math.expr.Root;
import math.expr.Sum;
import math.expr.Symbol;
import math.expr.Variable;
import math.expr.trig.Cosecant;
import math.expr.trig.Cosine;
import math.expr.trig.Cotangent;
import math.expr.trig.Secant;
import math.expr.trig.Sine;
import math.expr.trig.Tangent;
import math.expr.trig.TrigFunction;
import app.func.hyperbolic.Cosech;
import app.func.hyperbolic.Cosh;
import app.func.hyperbolic.Coth;
import app.func.hyperbolic.Sech;
import app.func.hyperbolic.Sinh;
import app.func.hyperbolic.Tanh;
import app.func.inversehyperbolic.ArcCosech;
import app.func.inversehyperbolic.ArcCosh;
import app.func.inversehyperbolic.ArcCoth;
import app.func.inversehyperbolic.ArcSech;
import app.func.inversehyperbolic.ArcSinh;
import app.func.inversehyperbolic.ArcTanh;
import app.func.inversetrig.ArcCosec;
import app.func.inversetrig.ArcCos;
import app.func.inversetrig.ArcCot;
import app.func.inversetrig.ArcSec;
import app.func.inversetrig.ArcSin;
import app.func.inversetrig.ArcTan;

import java.util.ArrayList;
import java.util.List;

/**
 * An instance holds mutable state that is written while it parses, and only parse resets the limit
 * fields, so each input string gets its own parser.
 */
public class ExpressionParser { //Parses a string to create an Expression object

    /**
     * The point a limit variable approaches. It is set by the first ',' after "lim" in parseTerm,
     * or by parseSum's first term while a limit is open. It is swapped out while a root's radicand
     * is parsed, and parse consumes it and clears it.
     */
    private Expression limitExpression;
    /**
     * Set only by the trig branch, when a function's argument parses to an integer above 9 (for
     * example "sin12"). Callers read it through getLargeExponent.
     */
    private boolean largeExponent = false;
    /**
     * Raised by the "lim" keyword. While it is set, a ',' stores the limit point, a sign right
     * before a ',' changes the limit instead of the term, and parseSum may take a term as the
     * limit point.
     */
    private boolean hasLimit = false;
    /**
     * The variable bound by an integral, a derivative, a limit arrow, or a letter used as a root's
     * degree. Once it is set, every other single letter is read as a Symbol rather than a
     * Variable.
     */
    private Variable differentiationVariable = null;
    private boolean pendingFlag = false;

    /**
     * The input text. parse rewrites it in place before any Tokenizer is made, so all positions
     * and TextRanges refer to the rewritten form.
     */
    String expression;

    public ExpressionParser(String exp) {
        expression = exp;
    }

    /**
     * Maps the first character of a split-off side to its relation. Any character other than =, >,
     * < and ≤ falls through to GTE, and that includes ≥ and the last character in parse's split
     * set.
     */
    private Relation parseRelation(String text) {
        return text.contentEquals("=") ? Relation.EQ : text.contentEquals(">") ? Relation.GT : text.contentEquals("<") ? Relation.LT : text.contentEquals("\u2264") ? Relation.LTE : Relation.GTE;
    }

    /**
     * Parses one term, meaning text with no top-level + or −. Each loop pass consumes one token (a
     * keyword, number, function, group, constant or letter) and pushes a factor. The end of each
     * pass then folds pending powers and divisions. At the end, one factor is returned directly,
     * several are wrapped in a Product, and the term's sign is applied to the result. Returns null
     * only for a limit head that leaves no factor.
     */
    private Expression parseTerm(Tokenizer tok) throws ParseException {
        //Determines what is between pluses and minuses

        tok = tok.trimmed();
        // Contents of term
        int start = tok.pos;

        // A '+' directly followed by ',' while a limit is open follows the limit point, as the '+'
        // of "x_>0+," that parseSum leaves at the start of the next term. It marks a one-sided
        // limit in the shared substitution state and is not a sign for this term.
        if (!tok.atEnd() && tok.substring(0,1).equals("+")){
            if (hasLimit && tok.end-tok.pos>=2 && tok.substring(1, 1).equals(",")) {
                limitExpression.scale(1);
                StepSequence.setActive(true);
                InternalSubstitutionRule.simplified = true;
                InternalSubstitutionRule.sign = 1;
            }
            tok.pos+=1;
            tok = tok.trimmed();
        }

        // Captured after the leading sign is skipped. It is the right edge that keyword scans
        // search up to, and the end of a Product's range.
        int until = tok.end;

        boolean isNegative = false;
        if (!tok.atEnd() && tok.substring(0,1).equals("-")){
            // Same one-sided case as the '+' above, with sign −1. Any other leading '−' negates
            // the whole term, through setNegative at the end.
            if (hasLimit && tok.end-tok.pos>=2 && tok.substring(1, 1).equals(",")) {
                StepSequence.setActive(true);
                limitExpression.scale(-1);
                InternalSubstitutionRule.simplified = true;
                InternalSubstitutionRule.sign = -1;
            } else {
                isNegative = true;
            }
            tok.pos+=1;
            tok = tok.trimmed();
        }

        // The factors of the term in the order they were read. Branches push to it, and the '^',
        // '/', ',' and limit-arrow handling pop its last element.
        List<Expression> subTerms = new ArrayList<>();

        // Holds the numerator popped by '/' until the divisor has been read. It stays null when no
        // division is pending.
        Expression exponentExpression = null;
        // The base popped by '^', or a trig function written as "sin^(n)", waiting for its
        // exponent.
        Expression baseExpression = null;
        boolean pendingDivisor = false;
        boolean pendingExponent = false;
        while (!tok.atEnd()) {
            String s = tok.substring(0,1);


            // '^' needs a factor already read as its base. "^2" at the start of a term throws.
            if (s.equals("\u005e")) {
                int parameters = subTerms.size();
                if (parameters < 1) {
                    throw new ParseException(Messages.get("Exponent has no base", false, false));
                }
                baseExpression = subTerms.remove(parameters-1);
                tok.pos = tok.pos+1;

            } else if (tok.end-tok.pos>=8 && tok.substring(0,8).equals("integral")) {
                int tok2Pos = tok.pos+9;
                Tokenizer varTok = new Tokenizer(this, tok2Pos,until);
                tok2Pos = varTok.indexOf(",");
                Expression variable = parseSum(new Tokenizer(this, tok2Pos+1,tok2Pos+2));
                if (variable.getType() != ExpressionType.VARIABLE) {
                    throw new ParseException(Messages.get("Variable_expected"));
                }
                // Set before the integrand is parsed, so that the other letters inside the
                // integrand become Symbols.
                differentiationVariable = (Variable) variable;

                Expression expression = parseSum(new Tokenizer(this, tok.pos+9, tok2Pos));

                int endPos;
                Integral integral;

                varTok = new Tokenizer(this, tok2Pos+3,until);
                int boundPos = varTok.indexOf(",");
                if(boundPos != -1) {
                    tok2Pos = tok2Pos+3;
                    Expression start2 = parseSum(new Tokenizer(this, tok2Pos,boundPos));

                    varTok = new Tokenizer(this, boundPos+1,until);
                    int tok3Pos = varTok.indexOf(")");
                    if(tok3Pos == -1)
                        tok3Pos = new Tokenizer(this, boundPos+1,until).indexOf("]");

                    Expression end = parseSum(new Tokenizer(this, boundPos+1,tok3Pos));

                    endPos = tok3Pos+1;
                    // The first bound read is the lower one (the view writes lower, then upper).
                    integral = new Integral(differentiationVariable, expression, start2, end);
                } else {
                    integral = new Integral(differentiationVariable, expression);
                    endPos = tok2Pos + 3;
                }
                integral.setTextRange(new TextRange(new StatementText(this.expression), tok.pos, endPos));
                subTerms.add(integral);
                tok.pos = endPos;
            } else if (tok.end-tok.pos>=3 && tok.substring(0,3).equals("dif")) {
                int differentiationOrder = 1;
                int offset = 3;
                if (tok.substring(3,1).equals("2")) {
                    differentiationOrder = 2;
                    offset = 4;
                } else if (tok.substring(3,1).equals("3")) {
                    differentiationOrder = 3;
                    offset = 4;
                } else if (tok.substring(3, 1).equals("4")) {
                    differentiationOrder = 4;
                    offset = 4;
                }

                int tok2Pos = tok.pos+offset+1;

                Tokenizer varTok = new Tokenizer(this, tok2Pos,until);
                tok2Pos = varTok.indexOf(",");

                if(tok2Pos != -1) {
                    Expression variable = parseSum(new Tokenizer(this, tok2Pos-1,tok2Pos));
                    if (variable.getType() != ExpressionType.VARIABLE) {
                        throw new ParseException(Messages.get("Variable_expected"));
                    }
                    differentiationVariable = (Variable) variable;
                    tok2Pos = tok2Pos + 1;
                    tok.pos = tok2Pos;
                } else {
                    tok2Pos = tok.pos+offset+1;
                }

                varTok = new Tokenizer(this, tok2Pos, until);
                // The body ends at the first ')' or, failing that, ']'. Then tok.pos jumps to
                // until, so the derivative takes the rest of the term.
                int tok3Pos = varTok.indexOf(")");
                if(tok3Pos == -1) {
                    tok3Pos = new Tokenizer(this, tok2Pos, until).indexOf("]");
                }

                Expression expression = parseSum(new Tokenizer(this,tok2Pos,tok3Pos));
                Differentiation differentiation = new Differentiation(differentiationVariable, expression);
                differentiation.setTextRange(new TextRange(new StatementText(this.expression),tok.pos, until));
                differentiation.setOrder(differentiationOrder);
                subTerms.add(differentiation);
                tok.pos = until;
            } else if (tok.end-tok.pos >=3 && tok.substring(0,3).equals("inf")) {
                Infinity infinity = new Infinity();
                subTerms.add(infinity);
                infinity.setTextRange(new TextRange(new StatementText(this.expression),tok.pos, tok.pos+3));
                tok.pos = tok.pos+3;
            } else if (tok.end-tok.pos>3 && tok.substring(0,3).equals("lim")) {
                hasLimit = true;
                tok.pos = tok.pos+3;

            } else if (tok.end-tok.pos>2 && tok.substring(0,2).equals("_>")) {
                Expression variable = subTerms.remove(subTerms.size()-1);
                if(variable.getType() != ExpressionType.VARIABLE){
                    throw new ParseException(Messages.get("Variable_expected"));
                }
                differentiationVariable = (Variable) variable;
                if (tok.substring(2,1).equals("_")) {
                    tok.pos +=1;
                    isNegative = true;
                }
                tok.pos = tok.pos+2;
            } else if (s.equals(",") && hasLimit) {
                if (hasLimit && limitExpression == null) {
                    if (subTerms.isEmpty()) {
                        throw new ParseException(Messages.get("Warning, empty term", false, false));
                    }
                    limitExpression = subTerms.remove(subTerms.size()-1);
                    limitExpression.setNegative(isNegative);
                    isNegative = false;
                }
                tok.pos+=1;
            }else if((tok.end-tok.pos>4 && tok.substring(0,4).equals("root")) || (tok.end-tok.pos>4 && tok.substring(0,4).equals("sqrt") ) ){
                Expression exponent;
                int endPos;
                int endingPos;
                if (tok.substring(0,4).equals("sqrt")){
                    exponent = new IntegerConstant(2);
                    endingPos = 7;
                }else {
                    Tokenizer tClass =  new Tokenizer(this,tok.pos+5, until-1);
                    endingPos =tClass.indexOf(",");

                    String char_exp = tok.substring(5, endingPos-5-tok.pos);

                    if(char_exp.isEmpty())
                        char_exp = "2";

                    // The degree must be one character. A two-digit degree gets its own message.
                    if(char_exp.length()>1){
                        if(char_exp.length() == 2 && char_exp.matches("[0-9]+[0-9]")){
                            throw new ParseException(Messages.get("Please input a number 1 to 9 or a variable, for the power of a root",false,false));
                        }
                        throw new ParseException(Messages.get("Please input a number or a variable, for the power of a root",false,false));
                    }
                    if(char_exp.charAt(0) >= '0' && char_exp.charAt(0) <= '9') {
                        exponent = new IntegerConstant(char_exp);
                    } else {
                        // A letter degree binds the variable if none is bound yet, so letters read
                        // after it become Symbols.
                        if (differentiationVariable == null){
                            differentiationVariable = new Variable(char_exp);
                            exponent = differentiationVariable;
                        } else {
                            exponent = new Symbol(char_exp);
                        }
                    }


                }

                exponent.setTextRange(new TextRange(new StatementText("p"),0,1));

                if (tok.substring(0,4).equals("sqrt"))
                    endingPos = 5 + tok.pos;
                else
                    endingPos +=1;

                Tokenizer tToken2 = new Tokenizer(this,endingPos, until);
                // The radicand ends at the first ')' after the comma or after "sqrt(". With no ')'
                // the parse fails.
                endPos = tToken2.indexOf(")");
                if (endPos < 0) {
                    throw new ParseException(Messages.get("Unmatched parentheses found", false, false));
                }

                Tokenizer tToken1 = new Tokenizer(this, endingPos, endPos);

                // While the radicand is parsed, a non-null limit point stops parseSum from taking
                // the radicand's first term as the limit. A copy of the earlier point, or null, is
                // restored afterwards.
                Expression temp = null;
                if (limitExpression != null)
                    temp = limitExpression.copy();
                limitExpression = new IntegerConstant(0);

                Expression radicand = parseSum(tToken1);

                limitExpression = temp;

                Root root = new Root(radicand, exponent);

                root.setTextRange(new TextRange(new StatementText(expression),tok.pos ,tok.pos+endingPos));
                subTerms.add(root);
                tok.pos = endPos + 1;

            } else if (s.matches("[0-9]")) {
                // Parse contiguous numbers including at most one decimal point.
                String int_part = "";
                // For "12.5x", the integer part is "12" and the fractional part is ".5", since the
                // dot is stored with the digits. Then "x" is read as the next factor, which gives
                // a product.
                String frac_part = "";

                int start2 = tok.pos;

                // A leading '0' stops after one digit, so "05" reads as 0 then 5. A fraction can
                // still follow, as in "0.5".
                do {
                    int_part += tok.substring(0,1);
                    tok.pos += 1;
                } while (!s.equals("0") && !tok.atEnd() && tok.substring(0,1).matches("[0-9]")); // Handling single '0'
                Constant subTerm;


                // A '.' counts only when a digit follows it, so a trailing dot is left for the
                // next pass.
                if ((!tok.atEnd()) && tok.remaining() > 1 && tok.substring(0,1).equals(".") && tok.substring(1,1).matches("[0-9]")) {
                    do {
                        frac_part += tok.substring(0,1);
                        tok.pos += 1;
                    } while ((!tok.atEnd()) && tok.substring(0,1).matches("[0-9]"));
                }
                subTerm = Constant.create(int_part, frac_part);
                // A trailing degree sign turns the constant into a Decimal of the same value.
                if (!tok.atEnd() && tok.substring(0,1).toString().equals("\u00b0")) {
                    tok.pos+=1;
                    subTerm = new Decimal(subTerm.getNumber());
                }

                subTerm.setTextRange(new TextRange(new StatementText(expression), start2, tok.pos));

                subTerms.add(subTerm);



            } else if ( tok.end - tok.pos > 5 && ((tok.substring(0,5).equals("sinh(") || tok.substring(0,5).equals("cosh(") || tok.substring(0,5).equals("tanh(") || tok.substring(0,5).equals("coth(") || tok.substring(0,5).equals("sech(") || tok.substring(0,5).equals("csch(")))){
                Expression symbol;

                // The argument is parsed from the name to the end of the term, or to the ')' of a
                // bracket group that more of the term follows. A single result makes the function
                // consume that whole part.
                int argEnd = argumentEnd(tok, 4);
                symbol = parseSum(new Tokenizer(this, tok.pos + 4, argEnd));
                TrigFunction sinh;
                int token_length = argEnd - tok.pos;
                // When the argument parses to a Sum or Product, only its first operand is kept.
                // The consumed length shrinks to the name, or to the first ')' after the group
                // when a '(' follows, and the rest is read by later passes.
                if (symbol.getType() == ExpressionType.SUM || symbol.getType() == ExpressionType.PRODUCT) {
                    symbol = symbol.getOperand(0);
                    token_length = 4;
                    if (tok.substring(4,1).equals("(")){
                        token_length = new Tokenizer(this,tok.pos+6, until-1).indexOf(")")+1-tok.pos;
                    }
                }

                if (tok.substring(0, 5).equals("sinh("))
                    sinh = new Sinh(symbol);
                else if (tok.substring(0, 5).equals("cosh("))
                    sinh = new Cosh(symbol);
                else if (tok.substring(0, 5).equals("tanh("))
                    sinh = new Tanh(symbol);
                else if (tok.substring(0, 5).equals("coth("))
                    sinh = new Coth(symbol);
                else if (tok.substring(0, 5).equals("sech("))
                    sinh = new Sech(symbol);
                else if (tok.substring(0, 5).equals("csch("))
                    sinh = new Cosech(symbol);
                else
                    sinh = null;

                sinh.setTextRange(new TextRange(new StatementText(expression), tok.pos, tok.pos+token_length));
                subTerms.add(sinh);
                tok.pos = tok.pos+token_length;

            } else if ( tok.end - tok.pos > 3 && ((tok.substring(0,3).equals("sin") || tok.substring(0,3).equals("cos") || tok.substring(0,3).equals("tan") || tok.substring(0,3).equals("cot") || tok.substring(0,3).equals("sec") || tok.substring(0,3).equals("csc")))){
                TrigFunction trigFunction;
                Expression exponent = null;
                boolean shift = false;
                String functionName = tok.substring(0,3);
                // Reads "sin^(2)(x)". The exponent text between position 5 and the ')' at 6 is
                // parsed and pushed. Then tok.pos moves to 4, three characters before the
                // argument, so the shared argument code with offset 3 starts at the '(' at 7.
                if (tok.end- tok.pos > 4 && tok.substring(3,1).equals("^")){
                    shift = true;
                    pendingExponent = true;
                    tok.pos = tok.pos + 2;
                    int endingPos = new Tokenizer(this,tok.pos + 3, tok.end).indexOf(")");
                    exponent = parseSum(new Tokenizer(this,tok.pos+3, endingPos));
                    TextRange textRange = new TextRange(new StatementText(expression),tok.pos + 3, endingPos);
                    tok.pos = endingPos-3+1;
                    exponent.setTextRange(textRange);
                    subTerms.add(exponent);
                }


                Expression symbol;

                int argEnd = argumentEnd(tok, 3);
                symbol = parseSum(new Tokenizer(this, tok.pos + 3, argEnd));
                if (symbol != null && symbol.getType() == ExpressionType.INTEGER && symbol.getValue() > 9) {

                        largeExponent = true;

                }
                int token_length = argEnd - tok.pos;
                if (symbol.getType() == ExpressionType.SUM || symbol.getType() == ExpressionType.PRODUCT) {
                    symbol = symbol.getOperand(0);
                    token_length = 4;
                    if (tok.substring(3,1).equals("(")){
                        token_length = new Tokenizer(this,tok.pos+4, until-1).indexOf(")")+1-tok.pos;
                    }
                }

                if(functionName.equals("sin"))
                    trigFunction = new Sine(symbol);
                else if(functionName.equals("cos"))
                    trigFunction = new Cosine(symbol);
                else if(functionName.equals("tan"))
                    trigFunction = new Tangent(symbol);
                else if(functionName.equals("cot"))
                    trigFunction = new Cotangent(symbol);
                else if(functionName.equals("sec"))
                    trigFunction = new Secant(symbol);
                else if(functionName.equals("csc"))
                    trigFunction = new Cosecant(symbol);
                else
                    trigFunction = null;

                trigFunction.setTextRange(new TextRange(new StatementText(expression), tok.pos, tok.pos+token_length));
                tok.pos = tok.pos+token_length;
                Expression function = trigFunction;
                // Without an exponent, the function is pushed and baseExpression keeps its value,
                // so "x^sin(x)" still raises x. With an exponent, the function becomes the base,
                // and the fold below pops the pushed exponent to build Power(sin(x), 2).
                if (!shift) {
                    subTerms.add(function);
                    function = baseExpression;
                }
                baseExpression = function;

            } else if (tok.end - tok.pos > 8 && ((tok.substring(0,8).equals("arcsinh(") || tok.substring(0,8).equals("arccosh(") || tok.substring(0,8).equals("arctanh(") || tok.substring(0,8).equals("arccoth(") || tok.substring(0,8).equals("arcsech(") || tok.substring(0,8).equals("arccsch(")))){

                  Expression symbol;

                  int argEnd = argumentEnd(tok, 7);
                  symbol = parseSum(new Tokenizer(this, tok.pos + 7, argEnd));
                  TrigFunction a_sinh;
                  int token_length = argEnd - tok.pos;
                  if (symbol.getType() == ExpressionType.SUM || symbol.getType() == ExpressionType.PRODUCT) {
                      symbol = symbol.getOperand(0);
                      token_length = 8;
                      if (tok.substring(7,1).equals("(")){
                          token_length = new Tokenizer(this,tok.pos+8, until-1).indexOf(")")+1-tok.pos;
                      }
                  }
                  if (tok.substring(0, 8).equals("arcsinh("))
                      a_sinh = new ArcSinh(symbol);
                  else if (tok.substring(0, 8).equals("arccosh("))
                      a_sinh = new ArcCosh(symbol);
                  else if (tok.substring(0, 8).equals("arctanh("))
                      a_sinh = new ArcTanh(symbol);
                  else if (tok.substring(0, 8).equals("arccoth("))
                      a_sinh = new ArcCoth(symbol);
                  else if (tok.substring(0, 8).equals("arcsech("))
                      a_sinh = new ArcSech(symbol);
                  else if (tok.substring(0, 8).equals("arccsch("))
                      a_sinh = new ArcCosech(symbol);
                  else
                      a_sinh = null;
                  a_sinh.setTextRange(new TextRange(new StatementText(expression), tok.pos, tok.pos+token_length));

                  subTerms.add(a_sinh);
                  tok.pos = tok.pos+token_length;


              } else if (tok.end - tok.pos > 6 && ((tok.substring(0,6).equals("arcsin") || tok.substring(0,6).equals("arccos") || tok.substring(0,6).equals("arctan") || tok.substring(0,6).equals("arccot") || tok.substring(0,6).equals("arcsec") || tok.substring(0,6).equals("arccsc")))){

                  Expression symbol;

                  int argEnd = argumentEnd(tok, 6);
                  symbol = parseSum(new Tokenizer(this, tok.pos + 6, argEnd));
                  TrigFunction a_sinh;
                  int token_length = argEnd - tok.pos;
                  if (symbol.getType() == ExpressionType.SUM || symbol.getType() == ExpressionType.PRODUCT) {
                      symbol = symbol.getOperand(0);
                      token_length = 7;
                      if (tok.substring(6,1).equals("(")){
                          token_length = new Tokenizer(this,tok.pos+7, until-1).indexOf(")")+1-tok.pos;
                      }
                  }
                  if (tok.substring(0, 6).equals("arcsin"))
                      a_sinh = new ArcSin(symbol);
                  else if (tok.substring(0, 6).equals("arccos"))
                      a_sinh = new ArcCos(symbol);
                  else if (tok.substring(0, 6).equals("arctan"))
                      a_sinh = new ArcTan(symbol);
                  else if (tok.substring(0, 6).equals("arccot"))
                      a_sinh = new ArcCot(symbol);
                  else if (tok.substring(0, 6).equals("arcsec"))
                      a_sinh = new ArcSec(symbol);
                  else if (tok.substring(0, 6).equals("arccsc"))
                      a_sinh = new ArcCosec(symbol);
                  else
                      a_sinh = null;

                  a_sinh.setTextRange(new TextRange(new StatementText(expression), tok.pos, tok.pos+token_length));
                  subTerms.add(a_sinh);
                  tok.pos = tok.pos+token_length;

              } else if (tok.end-tok.pos>2 && tok.substring(0,2).equals("ln")){

                int token_length = argumentEnd(tok, 2) - tok.pos;
                Expression symbol;

                symbol = parseSum(new Tokenizer(this, tok.pos+2, tok.pos + token_length));
                if (symbol.getType() == ExpressionType.SUM || symbol.getType() == ExpressionType.PRODUCT)	{
                    symbol = symbol.getOperand(0);
                    if (tok.substring(2,1).equals("("))
                        token_length = new Tokenizer(this,tok.pos+3, until-1).indexOf(")")+1-tok.pos;
                    else
                        token_length = 2+symbol.toString().length();
                }

                Logarithm log;

                if (tok.substring(0,2).equals("ln")) {

                    log = new Logarithm(new EulerConstant(), symbol);

                } else {
                    log = null;
                }

                log.setTextRange(new TextRange(new StatementText(expression), tok.pos, tok.pos+token_length));

                subTerms.add(log);
                tok.pos = tok.pos+token_length;


            } else if (tok.end-tok.pos>3 && tok.substring(0,3).equals("log")){

                Expression newBase;
                Expression argument;
                int token_length;

                int baseStart = tok.pos+4;
                int termEnd = new Tokenizer(this, baseStart, until).indexOf(",");
                // With no comma or an empty base, the base defaults to 10.
                if (termEnd == -1 || termEnd == baseStart) {
                    newBase = new IntegerConstant(10);
                    if(termEnd == baseStart) {
                        termEnd = tok.pos+3+1;
                    } else
                        termEnd = tok.pos+3;
                } else {
                    // The base is parsed by a separate parser, so its letters do not see this
                    // parser's bound variable or limit state.
                    newBase  = new ExpressionParser(tok.substring(4, termEnd-4-tok.pos)).parse();
                }

                Expression expressions;

                Tokenizer tClass =  new Tokenizer(this,termEnd+1, tok.end-1);
                int endingPos = tClass.indexOf(")");
                token_length = tok.end-tok.pos;

                if (endingPos == -1) {
                    endingPos = tok.end-1;
                } else {
                    token_length = endingPos+1-tok.pos;
                }

                argument = parseSum(new Tokenizer(this, termEnd+1, endingPos));
                if (argument.getType() != ExpressionType.SUM && argument.getType() != ExpressionType.PRODUCT) {
                    expressions = null;
                } else if (tok.substring(3, 1).equals("(")) {
                    token_length = new Tokenizer(this, termEnd + 1, until).indexOf(")") + 1 - tok.pos;
                    expressions = null;
                } else {
                    if (argument.operandCount()>2) {
                        Expression[] expressions2;
                        if (argument.getType() == ExpressionType.SUM)
                            expressions2 = ((Sum) argument).getOperands();
                        else
                            expressions2 = ((Product) argument).getOperands();
                        List<Expression> expressionList = new ArrayList<>();
                        for (int i = 1; i!=expressions2.length; i++) {
                            expressionList.add(expressions2[i]);
                        }
                        expressions = new Sum(expressionList.toArray(new Expression[0]));
                    } else {
                        expressions = argument.getOperand(1);
                    }
                    // When there is no bracket, the first operand becomes the argument and the
                    // remaining operands are summed after the log. A two-operand
                    // integer-times-variable argument such as "3x" stays whole as the argument.
                    if (argument.getOperand(0).getType() == ExpressionType.INTEGER && argument.operandCount() == 2 && ExpressionUtil.isVariableTerm(argument.getOperand(1)))
                        expressions = null;
                    else
                        argument = argument.getOperand(0);
                    token_length = until;
                }

                Logarithm log = new Logarithm(newBase, argument);

                log.setTextRange(new TextRange(new StatementText(expression), tok.pos, tok.pos+token_length));

                if(expressions != null) {
                    Sum sum = new Sum(log, expressions);
                    sum.setTextRange(new TextRange(new StatementText(expression), tok.pos+6, tok.pos+token_length));
                    subTerms.add(sum);
                } else {
                    subTerms.add(log);
                }

                tok.pos += token_length;

            } else if (tok.end - tok.pos >=2 && tok.substring(0,2).equals("pi")) {

                int token_length = 2;
                Pi pi = new Pi();
                pi.setTextRange(new TextRange(new StatementText(expression), tok.pos, tok.pos+token_length));
                subTerms.add(pi);
                tok.pos = tok.pos+token_length;

            } else if (s.equals("e")){
                EulerConstant euler = new EulerConstant();
                euler.setTextRange(new TextRange(new StatementText(expression), tok.pos, ++tok.pos));
                subTerms.add(euler);

            } else if (s.equals("\u03c0")) {
                Pi pi = new Pi();
                pi.setTextRange(new TextRange(new StatementText(expression), tok.pos, ++tok.pos));
                subTerms.add(pi);
            } else if (s.equals("\u221e")) {
                Infinity infinity = new Infinity();
                infinity.setTextRange(new TextRange(new StatementText(expression), tok.pos, ++tok.pos));
                subTerms.add(infinity);
            } else if (s.equals("\u0398") || s.equals("\u03b8")) {
                Variable theta = new Variable("\u0398");
                theta.setTextRange(new TextRange(new StatementText(expression),tok.pos,++tok.pos));
                subTerms.add(theta);
            } else if (s.matches("[a-z,A-Z]")) {
                Variable variable;
                if (differentiationVariable != null && !differentiationVariable.toString().equals(s)){
                    variable = new Symbol(tok.substring(0,1));
                } else variable = new Variable(tok.substring(0,1));
                variable.setTextRange(new TextRange(new StatementText(expression),tok.pos,++tok.pos));
                subTerms.add(variable);
            } else if (s.equals("\u221e")) {
                subTerms.add(new Infinity());
            } else if (s.equals("(")) {
                parseGroup(")", tok, until, subTerms);
            } else if (s.equals("[")) {
                parseGroup("]", tok, until, subTerms);
            } else if (s.equals("{")) {
                parseGroup("}", tok, until, subTerms);
            } else if (s.equals("|")) {
                int endPos = new Tokenizer(this, tok.pos+1, until).indexOf("|");
                if (endPos<0) {
                    throw new ParseException(Messages.get("Unmatched absolute value found", false, false));
                }

                Expression symbol = parseSum(new Tokenizer(this,tok.pos+1, endPos));
                AbsoluteValue aV = new AbsoluteValue(symbol);
                aV.setTextRange(new TextRange(new StatementText(expression),tok.pos,endPos+1));
                subTerms.add(aV);
                tok.pos = endPos+1; // +1 have the end of the parenthesis
            } else if (s.equals("*")) {
                tok.pos += 1;
            } else if (s.equals("/")) {
                if (subTerms.isEmpty()) {
                    throw new ParseException(Messages.get("Attempt to divide without a numerator", false, false));
                }
                exponentExpression = subTerms.remove(subTerms.size() - 1);
                tok.pos += 1;
            } else if (s.equals("-")) {
                isNegative = !isNegative;
                tok.pos += 1;
            } else if (tok.substring(0,1).equals(")")) {
                throw new ParseException(Messages.get("Warning, empty term", false, false));
            } else {
                throw new ParseException(Messages.get("Unknown character",false,true)+tok.substring(0,1));
            }
            // Powers span two passes too. The pass that sets baseExpression arms pendingExponent,
            // and the next factor added becomes the exponent. The trig branch arms it early and
            // pushes its exponent itself.
            if (baseExpression != null) {
                // Powers take two passes. For "x^2": the '^' pass pops x and arms pendingExponent.
                // The next pass pushes 2, which is popped here to build Power(x, 2). Parentheses
                // around the base or exponent are unwrapped, so "(x+1)^(2)" becomes Power(x+1, 2).
                if (pendingExponent) {
                    Expression eExp = subTerms.remove(subTerms.size() - 1);
                    Expression base = baseExpression;
                    if (base.getType() == ExpressionType.PARENTHESES) {
                        base = base.getOperand(0);
                    }
                    if (eExp.getType() == ExpressionType.PARENTHESES) {
                        eExp = eExp.getOperand(0);
                    }
                    Power powerLocal = new Power(base, eExp);
                    subTerms.add(powerLocal);
                    pendingExponent = false;
                    powerLocal.setTextRange(new TextRange(new StatementText(expression), base.getTextRange().getStart(),tok.pos+1));
                    baseExpression = null;
                } else {
                    pendingExponent = true;
                }
            }
            // Division spans two passes of the loop. The '/' pass stores the numerator and sets
            // pendingDivisor. The next pass divides by only the single factor just added, so
            // "a/bc" becomes (a/b)*c. It runs after the power check, and a divisor that is the base
            // of a power waits for its exponent, so "1/(x-2)^2" divides by (x-2)^2.
            if (exponentExpression != null
                    && !(pendingDivisor && (baseExpression != null || !tok.atEnd() && tok.substring(0,1).equals("^")))) {
                if (pendingDivisor) {
                    Expression dExp = subTerms.remove(subTerms.size() - 1).normalize();
                    Expression numerator = exponentExpression.normalize();
                    Quotient quot = new Quotient(numerator, dExp);
                    subTerms.add(quot);
                    quot.setTextRange(TextRange.merge(numerator.getTextRange(), dExp.getTextRange()));
                    pendingDivisor = false;
                    // If the numerator is the object held as the limit point, the new quotient
                    // replaces it as the limit point and leaves the factor list.
                    if (limitExpression == numerator) {
                        limitExpression = subTerms.remove(subTerms.size()-1);
                    }
                    exponentExpression = null;
                } else {
                    pendingDivisor = true;
                }
            }
            if (limitExpression != null) {
            }

        }
        // A '/' or '^' that reaches the end of the term with no factor after it is an error.
        if (pendingDivisor) {
            throw new ParseException(Messages.get("Missing denominator for division", false, false));
        }
        if (pendingExponent) {
            throw new ParseException(Messages.get("Missing Exponent for raisedExpression", false, false));
        }
        Expression result;
        Expression[] subTermArray = subTerms.toArray(new Expression[0]);
        switch (subTermArray.length) {
            case 0:
                // The head of a limit before a signed function, "x_>0," in lim(x_>0,-x), only
                // sets the limit point and leaves no factor.
                if (hasLimit && limitExpression != null && expression.charAt(until - 1) == ',') {
                    return null;
                }
                throw new ParseException(Messages.get("Warning, empty term", false, false));

            case 1:
                result = subTermArray[0];
                // A single factor's range is stretched back to the term start, so a leading sign
                // is inside it.
                result.getTextRange().setStart(start);
                break;

            default:
                result = new Product(subTermArray);
                result.setTextRange(new TextRange(new StatementText(expression),start ,until));
                break;
        }
        // The sign is applied to the whole term, so "-2x" negates the Product 2·x, not just the 2.
        result.setNegative(isNegative);
        return result;
    }

    /**
     * End of a function's argument that starts n characters into the term: a bracket group with
     * more of the term after it ends at its ')', so sin(x)/x divides sin(x) by x; otherwise the
     * argument runs to the end of the term.
     */
    private int argumentEnd(Tokenizer tok, int n) throws ParseException {
        // For "sin(x)/x" with n = 3, the '(' is at 3 and the ')' at 5. Since 6 is less than the
        // end at 8, the argument ends at 6 and "/x" is left for later passes.
        if (tok.end - tok.pos > n && tok.substring(n, 1).equals("(")) {
            int close = new Tokenizer(this, tok.pos + n + 1, tok.end).indexOf(")");
            if (close > 0 && close + 1 < tok.end) {
                return close + 1;
            }
        }
        return tok.end;
    }

    /**
     * A static helper that does not touch parser state. It shows an error dialog with the given
     * text and applies textColor to the message.
     */
    public static void showError(Context context, String text, int textColor) {
        com.gc.materialdesign.b.a dialog = new com.gc.materialdesign.b.a(context,Messages.get("Error"),text);
        dialog.show();
        dialog.a();
        dialog.c().getTextView().setTextColor(textColor);
        dialog.a("OK");
    }

    /**
     * Parses a bracket group up to the first matching closing character. The contents are wrapped
     * in Parentheses, whose range covers both brackets, and the token moves past the closing
     * character.
     */
    private void parseGroup(String s, Tokenizer tok, int until, List<Expression> subTerms) throws ParseException {
        int endPos = new Tokenizer(this, tok.pos+1, until).indexOf(s);
        if (endPos<0) {
            throw new ParseException(Messages.get("Unmatched parentheses found", false, false));
        }
        Expression symbol = parseSum(new Tokenizer(this, tok.pos+1, endPos));
        Parentheses aV = new Parentheses(symbol);
        aV.setTextRange(new TextRange(new StatementText(expression),tok.pos, endPos+1));
        subTerms.add(aV);
        tok.pos = endPos+1; // +1 have the end of the parenthesis
    }

    /**
     * Splits a side at '+' and '−'. Each piece keeps its sign for parseTerm to read. With a limit
     * open, the first term that comes back while no limit point is set becomes that point rather
     * than a summand.
     */
    private Expression parseSum(Tokenizer tok) throws ParseException {
        // Parse a sum or difference of terms.

        tok = tok.trimmed();
        Tokenizer[] terms = tok.split("-+");
        int mlength = terms.length;

        List<Expression> mTerms = new ArrayList<>();

        for (int i = 0; i < mlength; i++) {
            Tokenizer term = terms[i].trimmed();

            // A piece ending in '*', such as "2*" from "2*-3", is not parsed by itself. The next
            // piece is widened back to its start, so "2*-3" is parsed as one term. A trailing "2*"
            // with nothing after it throws.
            if (term.substring(term.remaining() - 1,1).equals("*")) {
                if (i + 1 == mlength) {
                    throw new ParseException(Messages.get("Warning, empty term", false, false));
                }
                terms[i + 1].pos = term.pos;
            } else {
                Expression mTerm = parseTerm(terms[i]);
                if (hasLimit && limitExpression == null) {
                    limitExpression = mTerm;
                } else if (mTerm != null) {
                    mTerms.add(mTerm);
                }

            }
        }

        Expression result;
        // A side whose only term became the limit point returns that point, so the result is never
        // empty in that case.
        if (mTerms.size() == 0 && limitExpression != null) {
            result = limitExpression;
        } else if (mlength == 1 || mTerms.size() == 1){
            result = mTerms.get(0);
        } else {
            result = new Sum(mTerms.toArray(new Expression[0]));
            result.setTextRange(new TextRange(new StatementText(expression),tok.pos,tok.end));
        }
        return result;
    }

    public boolean getLargeExponent() {
        return this.largeExponent;
    }

    /**
     * Normalizes the text and then splits it into at most three sides. "->" is rewritten before
     * the "_>+" and "_>-" rules, so that an arrow typed either way gets the signed-point handling.
     * A trailing '=' is dropped, so "x+1=" parses as a plain expression. Blank input throws before
     * any parsing.
     */
    public Expression parse() throws ParseException {
        // Strips spaces and normalizes symbols before parsing.
        Relation relation;

        expression = expression.replace(" ", "");
        expression = expression.replace("\u207a", "+");
        expression = expression.replace("\u207b", "-");
        expression = expression.replace("->", "_>");
        expression = expression.replace(MathSymbols.dotSymbol, "*");
        expression = expression.replace("INTEGRAL", "integral");
        expression = expression.replace("DIFFERENTATION", "dif");
        expression = expression.replace("_>+", "_>");
        // A limit point with an ASCII minus is read like the keyboard's "_" form.
        expression = expression.replace("_>-", "_>_");
        if (!expression.isEmpty() && expression.charAt(expression.length()-1) == '=')
            expression = expression.substring(0, expression.length()-1);

        Tokenizer mTokens = new Tokenizer(this,0, expression.length());
        if (mTokens.atEnd()) {
            throw new ParseException(Messages.get("Must enter math expression before running", false, false));
        }
        // The split keeps each relation character at the start of the following side. That is why
        // the relation is read from the side's first character and then skipped.
        Tokenizer[] mSides = mTokens.split("=><\u2264\u2265\u24c1");
        Expression result;
        if (mSides.length == 1) {
            result = parseSum(mSides[0]);

            if (hasLimit) {
                Variable lm;
                // The limit variable comes from the arrow when one was given, otherwise from the
                // first Variable in the body, and otherwise defaults to x. A positive copy is
                // used, and then the limit state is cleared so it does not leak into the next
                // parse.
                if (differentiationVariable == null)
                    lm = (Variable) result.findOfType(ExpressionType.VARIABLE); //i hope there's solely one variable
                else
                    lm = differentiationVariable;
                if (lm == null)
                    lm = new Variable("x"); //must be constant
                Variable limitVariable = (Variable) lm.copy().setNegative(false);
                limitVariable.setTextRange(lm.getTextRange());
                LimitExpression eq = new LimitExpression(limitVariable, limitExpression, result);
                eq.setTextRange(new TextRange(new StatementText(""), 0, mTokens.end));
                result = eq;
                hasLimit = false;
                limitExpression = null;
            }
        } else if (mSides.length == 2) {
            Expression left = parseSum(mSides[0]);
            relation = parseRelation(mSides[1].substring(0,1));
            mSides[1].pos += 1;
            Expression right = parseSum(mSides[1]);
            result = new Equation(left, right, relation);
            result.setTextRange(new TextRange(new StatementText(""), 0 ,mSides[1].end));
        } else if (mSides.length == 3) {
            Expression left = parseSum(mSides[0]);
            relation = parseRelation(mSides[1].substring(0,1));
            mSides[1].pos += 1;
            Expression middle = parseSum(mSides[1]);
            Relation relation2 = parseRelation(mSides[2].substring(0,1));
            mSides[2].pos += 1;
            Expression right = parseSum(mSides[2]);
            result = new Range(left, relation, middle, relation2, right);
            result.setTextRange(new TextRange(new StatementText(""),0,mSides[1].end));
        } else
            throw new ParseException(Messages.get("Too many equation or inequality signs", false, false));
        return result;
    }
}
