package st.lowlevel.storo;

public final class R {}
