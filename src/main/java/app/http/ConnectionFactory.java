package app.http;

public interface ConnectionFactory {
    Response create(Connection connection);
}
