// Stand-in for the ad mediation SDK's offline ad entry: the element type of a module's ad list.
package com.cs.bd.ad.bean;

public class AdInfoBean {
}
