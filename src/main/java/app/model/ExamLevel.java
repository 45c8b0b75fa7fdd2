package app.model;

public class ExamLevel {
    private String label;
    private int rank;
    private int pageCount;
    private int duration;
    private int code;
    private int sortOrder;

    public ExamLevel(String level, int code, int rank, int pageCount, int duration, int sortOrder) {
        this.label = level;
        this.code = code;
        this.rank = rank;
        this.pageCount = pageCount;
        this.duration = duration;
        this.sortOrder = sortOrder;
    }

    public int getPageCount() {return pageCount;}
    public int getRank() {return rank;}
    public String getLabel() {return label;}
    public int getSortOrder() {return sortOrder;}
    public int getDuration() {return duration;}
    public int getCode() {return code;}
}
