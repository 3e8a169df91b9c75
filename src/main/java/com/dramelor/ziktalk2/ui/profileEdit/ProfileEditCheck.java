package com.dramelor.ziktalk2.ui.profileEdit;

/**
 * Six independent flags, all true on construction; reset returns every one to true.
 */
public final class ProfileEditCheck {

    private boolean checkOne = true;

    private boolean checkTwo = true;

    private boolean checkThree = true;

    private boolean checkFour = true;

    private boolean checkFive = true;

    private boolean checkSix = true;

    /* Constructor */
    public ProfileEditCheck() {
        super();
    }

    public final boolean getCheckSix() {
        return this.checkSix;
    }

    public final boolean getCheckThree() {
        return this.checkThree;
    }

    public final boolean getCheckFive() {
        return this.checkFive;
    }

    public final boolean getCheckTwo() {
        return this.checkTwo;
    }

    public final boolean getCheckOne() {
        return this.checkOne;
    }

    public final boolean getCheckFour() {
        return this.checkFour;
    }

    /* funcs */
    public final void reset(){
        this.checkOne = true;
        this.checkTwo = true;
        this.checkThree= true;
        this.checkFour = true;
        this.checkFive = true;
        this.checkSix = true;
    }
}
