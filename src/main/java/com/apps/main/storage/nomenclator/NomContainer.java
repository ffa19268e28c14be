package com.apps.main.storage.nomenclator;

/**
 * Lookups scan in order and return the first case-insensitive match, so later duplicates are never
 * reached.
 */
public class NomContainer {
    /**
     * Starts empty so odds_general lookups find nothing instead of throwing before data arrives.
     */
    public NomBetGenContainer[] odds_general = {};
    public NomGameContainer[][] odds_format_game_screen;
    public NomInfoContainer[] odds_info_general;
    /**
     * Has no default, so the bet gen lookups throw NullPointerException until it is assigned.
     */
    public NomBetGenContainer[] odd_details_betgen;

    //get container by code
    public NomBetGenContainer getContByCode(String code){
        NomBetGenContainer res = null;
        //get container first
        for(NomBetGenContainer nomCont : odds_general){
            // A null code argument matches nothing, because equalsIgnoreCase returns false for
            // null.
            if(nomCont.code.equalsIgnoreCase(code)){
                res = nomCont;
                break;
            }
        }

        return res;
    }

    //get short label by code
    public String getShortLabelByCode(String code){
        // Falls back to the code itself, so an unknown code "X" gives the label "X".
        String res = code;
        //get container first
        NomBetGenContainer nomBetGenContainer= getContByCode(code);
        if(nomBetGenContainer != null){
            res = nomBetGenContainer.s_name;
        }

        return res;
    }

    //get bet gen container by code
    public NomBetGenContainer getBetGenContByCode(String code){
        NomBetGenContainer res = null;
        //get container first
        for(NomBetGenContainer nomCont : odd_details_betgen){
            if(nomCont.code.equalsIgnoreCase(code)){
                res = nomCont;
                break;
            }
        }

        return res;
    }

    //get bet gen short label by code
    public String getBetGenShortLabelByCode(String code){
        String res = code;
        //get container first
        NomBetGenContainer nomBetGenContainer= getBetGenContByCode(code);
        if(nomBetGenContainer != null){
            res = nomBetGenContainer.s_name;
        }

        return res;
    }

    //get bet gen long label by code
    public String getBetGenLongLabelByCode(String code){
        String res = code;
        //get container first
        NomBetGenContainer nomBetGenContainer= getBetGenContByCode(code);
        if(nomBetGenContainer != null){
            res = nomBetGenContainer.l_name;
        }

        return res;
    }

    //get container by provider code
    public NomBetGenContainer getContByProviderCode(String code){
        NomBetGenContainer res = null;
        //get container first
        for(NomBetGenContainer nomCont : odds_general){
            // Every entry needs a non-null code_provider, or this throws before reaching a match.
            if(nomCont.code_provider.equalsIgnoreCase(code)){
                res = nomCont;
                break;
            }
        }

        return res;
    }

    //get short label by provider code
    public String getShortLabelByProviderCode(String code){
        String res = code;
        //get container first
        NomBetGenContainer nomBetGenContainer= getContByProviderCode(code);
        if(nomBetGenContainer != null){
            res = nomBetGenContainer.s_name;
        }

        return res;
    }
}
